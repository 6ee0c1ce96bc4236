/*
 * A captured picture held as a PhotoBo with only name, path and bitmap set; photoId, eventId and
 * tableName are empty strings and isUpload starts at "0".
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import android.graphics.Bitmap;

/**
 * 拍摄的图片（名称、路径、图片），即 PhotoBo
 */
public class ImageBo extends PhotoBo {

    public ImageBo(Bitmap image, String name, String path) {
        super("", "", "", path, name);
        setImage(image);
    }

    public void setImage(Bitmap image) {
        bitmap = image;
    }
}
