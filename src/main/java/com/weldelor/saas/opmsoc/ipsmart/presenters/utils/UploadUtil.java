/*
 * Uploads each stored inspection-point photo that is not yet marked uploaded, on one new
 * background thread per call, and marks a photo in the database once the server reply counts as
 * success. Points are handled one after another. A failure at one point is logged, and the loop
 * goes on to the next point.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppAction;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.ServParamEnum;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.SamplePhotoQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 站内巡检上报：在后台线程中上传巡检点的照片
 */
public class UploadUtil {

    private static final String TAG = "UploadUtil";

    /**
     * 上传各巡检点未上传的照片，成功后把照片标记为已上传
     *
     * @param pointBoList 巡检点
     */
    public static void uploadPhoto(List<StationPointBo> pointBoList) {
        // The copy is taken on the caller's thread before the worker starts, so later changes to
        // the caller's list don't reach the loop.
        final List<StationPointBo> points = new ArrayList<>(pointBoList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Dao is created on the worker thread and used only there.
                Dao dao = new DaoImpl(1);
                SAASIPSmartApplication applicationContext = (SAASIPSmartApplication) SAASIPSmartApplication.getContext().getApplicationContext();
                AppAction appAction = applicationContext.getAppAction();
                for (StationPointBo pointBo : points) {
                    try {
                        List<PhotoBo> photoBos = dao.findPhotoDataByIdAndTableName(pointBo.getPointId(), ServParamEnum.POINT_SERV.getAppTableName());
                        if (photoBos == null) {
                            continue;
                        }
                        for (PhotoBo photoBo : photoBos) {
                            File file = new File(photoBo.getPath());
                            // Photos already flagged "1", and photos whose file is gone, are
                            // skipped. A repeated call therefore retries only the photos not yet
                            // marked.
                            if ("1".equals(photoBo.getIsUpload()) || !file.exists()) {
                                continue;
                            }
                            SamplePhotoQueryParam param = new SamplePhotoQueryParam(photoBo.getPhotoId(), ServParamEnum.POINT_SERV,
                                    pointBo.getPointId(), UserInfo.getUserCode(), "photo_upload");
                            String result = appAction.uploadSamplePhoto(param, file, UserInfo.getToken());
                            CustomUtils.d(TAG, "巡检点照片上传：" + file.getName() + " 结果：" + result);
                            // A reply counts as success when it is non-null and has no "ERROR"
                            // substring. Otherwise the flag stays unset, and a later call picks
                            // the photo up again.
                            if (result != null && !result.contains("ERROR")) {
                                dao.updatePhotoFlag(photoBo);
                            }
                        }
                    } catch (Exception e) {
                        CustomUtils.e(TAG, "巡检点照片上传出错：" + e.getMessage());
                    }
                }
            }
        }).start();
    }
}
