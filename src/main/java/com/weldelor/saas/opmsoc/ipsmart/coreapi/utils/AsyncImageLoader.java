/*
 * Loads bitmaps off the calling thread: photos decoded from file paths, and the first frame of a
 * video used as a thumbnail. Each request starts a new thread, and the result comes back through a
 * Handler, so callbacks run on the Looper thread that created that Handler. Both paths first check
 * a synchronized map of soft references keyed by path, and only the thumbnail path adds entries to
 * it. A caller gets a bitmap straight away only on a cache hit in loadDrawable; otherwise the
 * result arrives later through the callback.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

    /**
     * Created when the loader is constructed, so it posts to that thread's Looper; construct the
     * loader on a thread that has one, such as the main thread, or the Handler constructor throws.
     */
    final Handler videoHandler = new Handler();
    private static String TAG = "diaoliang";
    /**
     * Background threads read and write this map, hence the synchronized wrapper; the garbage
     * collector may clear a SoftReference under memory pressure, and a cleared entry then counts
     * as a miss and the bitmap is loaded again.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    /**
     * Returns the cached bitmap at once when its soft reference is still alive; otherwise it
     * returns null and later calls imageLoaded with the decoded bitmap, which may itself be null
     * if decoding failed.
     */
    public Bitmap loadDrawable(final String imageUrl, final String Tag, final ImageCallback imageCallback) {
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            Bitmap bitmap = softReference.get();
            if (bitmap != null) {
                return bitmap;
            }
        }

        // Built per call on the calling thread, so the caller needs a Looper; imageUrl and Tag are
        // captured so the callback can tell which request finished.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl, Tag);
            }
        };

        // One thread per uncached request; a result decoded here is not added to imageCache.
        new Thread() {
            @Override
            public void run() {
                Bitmap drawable = loadImageFromUrl(imageUrl);
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();

        return null;
    }

    /**
     * Treats url as a local file path for BitmapFactory.decodeFile, passes the decoded bitmap to
     * Util.zoomBitmap with the device photo size and density, then recycles the decoded source. It
     * returns null when the file cannot be decoded.
     */
    public static Bitmap loadImageFromUrl(String url) {
        Bitmap bitmap = BitmapFactory.decodeFile(url, Util.getBitmapOption());
        Bitmap newBitmap;
        if (bitmap != null) {
            // 对图片进行缩放
            newBitmap = Util.zoomBitmap(bitmap, DeviceInfoBo.getPhotoWidth(), DeviceInfoBo.getPhotoHeight(), DeviceInfoBo.getDensity());

            //回收原图，释放内存
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            newBitmap = null;
        }

        return newBitmap;
    }

    /**
     * Always returns null; the bitmap, or an error, is delivered only through the callback.
     */
    public Bitmap loadThumbnailDrawable(final Integer pos, final String imageUrl, final ThumbnailImageCallback thumbnailImageCallback) {
        new Thread() {
            @Override
            public void run() {
                loadThumbnailImageFromUrl(pos, imageUrl, thumbnailImageCallback);
                try {
                    // Runs after the load has posted its callback, so it keeps the worker thread
                    // alive for 5 s without delaying the result.
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    CustomUtils.e(TAG, "出错：" + ex.getMessage());
                }
            }
        }.start();

        return null;
    }

    /**
     * Runs on the worker thread and is blocking; results are posted through videoHandler so the
     * callback runs on the loader's Looper thread, with pos passed back so the caller can match
     * the result to a list position.
     */
    public void loadThumbnailImageFromUrl(final Integer pos, String imageUrl, final ThumbnailImageCallback thumbnailImageCallback) {
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            final Bitmap bitmap = softReference.get();
            if (bitmap != null) {
                // A cache hit still goes through post rather than a direct call, so the callback
                // runs on the Looper thread in both cases.
                videoHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbnailImageCallback.thumbnailImageLoaded(pos, bitmap);
                    }
                });
                return;
            }
        }

        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(imageUrl);

                // getFrameAtTime() with no argument picks a representative frame; only a non-null
                // result is cached, so a failed extraction is tried again on the next request.
                final Bitmap bitmap = media.getFrameAtTime();
                if (bitmap != null) {
                    imageCache.put(imageUrl, new SoftReference<>(bitmap));
                }

                // Posted even when bitmap is null, so the callback must accept a null image for
                // that position.
                videoHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbnailImageCallback.thumbnailImageLoaded(pos, bitmap);
                    }
                });
            } catch (IllegalArgumentException e) {
                // 无法读取视频帧时不回调
            } catch (RuntimeException e) {
                // 无法读取视频帧时不回调
            } finally {
                // release() sits in finally so the native retriever is freed on success and on
                // failure; an exception from release itself is swallowed.
                try {
                    media.release();
                } catch (RuntimeException ex) {
                }
            }
        } catch (Exception e) {
            // Reached only when something outside the inner try throws, such as the retriever
            // constructor; failures in setDataSource or frame extraction are caught above and
            // produce no callback at all.
            videoHandler.post(new Runnable() {
                @Override
                public void run() {
                    thumbnailImageCallback.onError(pos);
                }
            });
            CustomUtils.e(TAG, "出错：" + e.getMessage());
        }
    }

    public interface ImageCallback {
        void imageLoaded(Bitmap imageDrawable, String imageUrl, String Tag);
    }

    public interface ThumbnailImageCallback {
        void thumbnailImageLoaded(Integer pos, Bitmap imageDrawable);

        void onError(Integer pos);
    }
}
