/*
 * Turns the face crop from a successful liveness check into a JPEG of at most 16 KB and passes it
 * to the waiting listener. run decodes the bytes and cuts a 150x200 thumbnail. It then lowers the
 * JPEG quality step by step until the re-encoded size fits. Finally it posts onPhotoTaken or
 * onFailed(-2) to the manager's main-thread handler, recording 1 or 2 through
 * Builder.setFaceResult.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import cn.lansatec.libproject.Builder;
import cn.obdavio.sdk.wiiauth.AppContext;
import cn.obdavio.sdk.wiiauth.util.Logger;

import java.io.ByteArrayOutputStream;

final class FaceImageTask implements Runnable {

    final byte[] imageBytes;
    final String name;
    final LivenessManager livenessManager;


    public void run() {
        Bitmap raw = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        // OPTIONS_RECYCLE_INPUT frees the full-size decode once the thumbnail is cut, so raw must
        // not be used after this line.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(raw, 150, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        //缩略图是否无效，无效时不做质量压缩
        boolean thumbnailInvalid = bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
        //压缩比
        int ratio = 100;
        if (!thumbnailInvalid) {
            //压缩到16KB以内
            long maxSize = 16 * 1024;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The thumbnail is first encoded at full quality, and only when that exceeds 16 KB
            // does the loop below run; otherwise the thumbnail is kept as it is.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int length = baos.toByteArray().length;
            if (length > maxSize) {
                //第一次压缩
                Logger.a("fdm", "质量压缩初：" + length + ",比率:" + ratio);
                //当前压缩结果按100质量重新编码后的大小，单位bytes
                int size;
                while (true) {
                    if (baos.toByteArray().length == 0) {
                        size = 0;
                    } else {
                        // The size tested is not that of baos itself but of its contents decoded
                        // and re-encoded at quality 100, so on the first pass it is a second
                        // full-quality encode.
                        Bitmap compressed = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
                        ByteArrayOutputStream measure = new ByteArrayOutputStream();
                        compressed.compress(Bitmap.CompressFormat.JPEG, 100, measure);
                        size = measure.toByteArray().length;
                    }
                    if (size <= maxSize || ratio <= 0) {
                        break;
                    }
                    baos.reset();
                    // Quality falls 100, 97, 94 and so on down to 1, and the step after 1 gives
                    // -2, which leaves the loop with ratio below zero.
                    ratio -= 3;
                    if (ratio < 0) break;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, ratio, baos);
                }
                Logger.a("fdm", "质量压缩完成：" + size + ",比率:" + ratio);
                // A negative ratio means no quality fitted, so bitmap becomes null, the result
                // ends up empty and the failure path runs.
                if (ratio < 0) {
                    bitmap = null;
                } else {
                    byte[] bitmapBytes = baos.toByteArray();
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // The kept bitmap is rebuilt from the last lower-quality JPEG, so the
                    // quality-100 encode below reproduces that smaller image.
                    bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                }
            }
        }
        ByteArrayOutputStream baosFinal = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baosFinal);
            bitmap.recycle();
        }

        // Integer division logs whole kilobytes, rounded down.
        Logger.a("fdm", "compressed" + " size:" + baosFinal.size() / 1024);

        final byte[] result = baosFinal.toByteArray();

        if (result == null || result.length == 0) {
            Builder.setFaceResult(AppContext.SdkContext, 2);
            // Posting keeps listener calls on the main thread, and clearing the field means a
            // later result from another path finds no listener and is dropped.
            livenessManager.mainHandler.post(new Runnable() {
                public void run() {
                    if (livenessManager.listener != null) {
                        livenessManager.listener.onFailed(-2);
                        livenessManager.listener = null;
                    }
                }
            });
            return;
        }

        Builder.setFaceResult(AppContext.SdkContext, 1);
        livenessManager.mainHandler.post(new Runnable() {
            public void run() {
                if (livenessManager.listener != null) {
                    livenessManager.listener.onPhotoTaken(result, name);
                    livenessManager.listener = null;
                }
            }
        });
    }

        FaceImageTask(LivenessManager livenessManager, byte[] imageBytes, String name) {
            this.livenessManager = livenessManager;
            this.imageBytes = imageBytes;
            this.name = name;
        }

}
