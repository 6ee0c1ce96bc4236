/*
 * Provides two sub-sampling decode options (for thumbnails and for large photos), reads a photo's
 * EXIF orientation as a clockwise angle, and rotates a bitmap by an angle. Util.compressPhoto
 * chains them: it decodes with the half-size option, reads the angle, then rotates when the angle
 * is non-zero.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;

import java.io.IOException;

/**
 * 图片处理工具
 */
public class UtilPicture {

    /**
     * 缩略图的解码参数（四分之一）
     */
    public static BitmapFactory.Options setBitmapOption() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 keeps every fourth pixel in each direction. A 4000x3000 photo decodes to
        // 1000x750, one sixteenth of the pixels.
        options.inSampleSize = 4;
        return options;
    }

    /**
     * 大图的解码参数（二分之一）
     */
    public static BitmapFactory.Options setDoubleOption() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Halves each side, so 4000x3000 decodes to 2000x1500, a quarter of the pixels.
        options.inSampleSize = 2;
        return options;
    }

    /**
     * 读取照片的旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to an angle. Mirrored orientations and a missing
            // tag fall to 0, so those images stay unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            CustomUtils.e("UtilPicture", "读取照片角度出错：" + e.getMessage());
            // If the file can't be read, the result is 0 and callers simply skip rotation.
            return 0;
        }
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The result's bounds fit the rotated image, so 90 or 270 swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
