/*
 * Keeps photo records in the PhotoBo table, keyed on photo_id, behind a lazily created singleton.
 * savePhotoData upserts a record, updatePhotoDataFlag later marks a stored record as uploaded, and
 * the find methods select records by upload flag, path, event_id, or event_id together with
 * table_name.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class PhotoDataHelper extends TableHelper{

    /**
     * Shared instance, created on first use.
     */
    public static PhotoDataHelper instance;

    public static PhotoDataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoDataHelper(context);
        }
        return instance;
    }

    private PhotoDataHelper(Context context) {
        super(context);
    }

    /**
     * 保存照片数据
     * @param photoBo
     * @throws DbException
     */
    public void savePhotoData(PhotoBo photoBo) throws DbException {
        // The lookup by photo_id makes a repeated save update the existing row instead of
        // inserting a second one.
        PhotoBo existPhotoBo = db.findFirst(Selector.from(PhotoBo.class).where("photo_id", "=", photoBo.getPhotoId()));
        if (existPhotoBo == null) {
            db.save(photoBo);
        } else {
            db.update(photoBo, WhereBuilder.b("photo_id", "=", photoBo.getPhotoId()));
        }
    }

    /**
     * 修改数据库中照片记录上传标志
     * @param photoMsgVo
     */
    public void updatePhotoDataFlag(PhotoBo photoMsgVo) throws DbException {
        PhotoBo existBo = db.findFirst(Selector.from(PhotoBo.class).where("photo_id", "=", photoMsgVo.getPhotoId()));
        if (existBo != null) {
            existBo.setIsUpload("1");//是否已上传：1上传，0未上传
            CustomUtils.i("修改照片记录","修改照片path:"+photoMsgVo.getPath());
            // Updates the stored copy, so only the upload flag changes; photoMsgVo supplies
            // nothing beyond its photo_id and the path that is logged.
            db.update(existBo, WhereBuilder.b("photo_id", "=", photoMsgVo.getPhotoId()));
        }else{
            // A missing record is only logged; no row is created and no exception is raised.
            CustomUtils.i("修改照片记录","没找到该记录" + photoMsgVo.getPhotoId());
        }
    }

    /**
     * 找到未上传的照片记录
     * @return
     */
    public List<PhotoBo> findNotUploadPhoto() throws DbException{
        // Selects by the index of YesNo.NO, while updatePhotoDataFlag writes the string "1" for
        // uploaded.
        List<PhotoBo> resultList = db.findAll(Selector.from(PhotoBo.class).where("is_upload", "=", YesNo.NO.getIndex()));
        return resultList;
    }

    /**
     * 根据照片路径获取照片信息
     * @param photoPath
     * @return
     * @throws DbException
     */
    public PhotoBo findPhotoDataByPath(String photoPath) throws DbException {
        PhotoBo result = db.findFirst(Selector.from(PhotoBo.class).where("photo_path", "=", photoPath));
        return result;
    }

    /**
     * 查询未上传照片
     * @return
     * @throws DbException
     */
    public List<PhotoBo> findUplodFailedPhoto(String id) throws DbException {
        // Unlike findNotUploadPhoto, this limits the search to one event_id and compares is_upload
        // with the string "0".
        List<PhotoBo> result = db.findAll(Selector.from(PhotoBo.class)
                .where("event_id", "=", id).and("is_upload", "=", "0"));
        return result;
    }

    /**
     * 根据事件id查询
     * @return
     * @throws DbException
     */
    public List<PhotoBo> findPhotoDataByEventId(String eventId) throws DbException {
        List<PhotoBo> result = db.findAll(Selector.from(PhotoBo.class)
                .where("event_id", "=", eventId));
        return result;
    }

    /**
     * 根据事件id和表名查询
     * @return
     * @throws DbException
     */
    public List<PhotoBo> findPhotoDataByIdAndTableName(String eventId, String tableName) throws DbException {
        // Both event_id and table_name must match, so the same event id stored under another
        // table_name is left out.
        List<PhotoBo> result = db.findAll(Selector.from(PhotoBo.class)
                .where("event_id", "=", eventId)
                .and("table_name","=", tableName));
        return result;
    }
}
