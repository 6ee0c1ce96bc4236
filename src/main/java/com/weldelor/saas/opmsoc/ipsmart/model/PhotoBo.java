/*
 * Photo record stored in a local xUtils database table and tied to its owner through eventId plus
 * tableName. The four- and five-argument constructors build a row to persist and mark it not
 * uploaded. The path-bitmap-position constructor builds an item for showing a picture in a grid.
 * Bitmap and position carry Transient, so the database skips them, and bitmap is also
 * Java-transient, so serialization drops it.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import android.graphics.Bitmap;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 照片数据（事件、处理记录、意见的照片）
 */
@Table(name = PhotoBo.TABLE_NAME)
public class PhotoBo implements Serializable {

    /**
     * Public so callers can query the same table the Table annotation names.
     */
    public static final String TABLE_NAME = "CPDCP_IPSMART_PHOTO_DATA";

    /**
     * Local row key in column id, separate from the photoId string.
     */
    @Id(column = "id")
    private int rowID;//表主键

    @Column(column = "photo_id")
    private String photoId;

    @Column(column = "event_id")
    private String eventId;                //所属事件、处理记录或意见的ID

    @Column(column = "table_name")
    private String tableName;              //所属数据表

    @Column(column = "photo_path")
    private String path;

    @Column(column = "photo_name")
    private String photoName;

    @Column(column = "is_upload")
    private String isUpload;               //是否已上传：1上传，0未上传

    /**
     * Protected so ImageBo can assign it; not stored in the table and not kept when the object is
     * serialized.
     */
    @Transient
    protected transient Bitmap bitmap;

    @Transient
    private int position;

    public PhotoBo() {
    }

    public PhotoBo(String photoId, String eventId, String tableName, String path) {
        // Delegates with an empty photo name so the "0" upload default is set in one place.
        this(photoId, eventId, tableName, path, "");
    }

    public PhotoBo(String photoId, String eventId, String tableName, String path, String photoName) {
        this.photoId = photoId;
        this.eventId = eventId;
        this.tableName = tableName;
        this.path = path;
        this.photoName = photoName;
        this.isUpload = "0";
    }

    /**
     * Sets no ids or photo name and leaves isUpload null, unlike the other filling constructors.
     */
    public PhotoBo(String path, Bitmap bitmap, int position) {
        this.path = path;
        this.bitmap = bitmap;
        this.position = position;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(String isUpload) {
        this.isUpload = isUpload;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getPosition() {
        return position;
    }
}
