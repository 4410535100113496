/*
 * Turns a camera bitmap into a Base64 JPEG of the detected face, run off the main thread by
 * TakePhoto alongside the safety check. The steps run in order: rotate on API 24 and up, crop to
 * the face, scale, compress, recycle, encode. A photo with no face throws, which reaches the
 * caller as an ExecutionException from the Future.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Base64;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.util.FaceCropper;
import cn.obdavio.sdk.wiiauth.util.ImageUtil;
import cn.obdavio.sdk.wiiauth.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

final class RecognizeTask implements Callable<String> {
    final TakePhoto takePhoto;
    final Bitmap source;

    RecognizeTask(TakePhoto takePhoto, Bitmap bitmap) {
        this.takePhoto = takePhoto;
        this.source = bitmap;
    }

    @Override
    public final String call() throws Exception {
        FaceCropper faceCropperUtil = new FaceCropper();
        // With the cropper's quality check switched off, only whether a face is found decides
        // rejection below.
        faceCropperUtil.checkQuality = false;
        Bitmap sourceBitmap = source;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int rotate = ImageUtil.getRotation(sourceBitmap);
            Logger.debugTag("TakePhoto", "angle: " + rotate);
            if (rotate != 0 && rotate != 0) {
                Matrix mt = new Matrix();
                mt.postRotate(rotate);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), mt, true);
            }
        }

        sourceBitmap = faceCropperUtil.crop(sourceBitmap);
        if (!faceCropperUtil.faceRecognized) {
            Logger.debugTag("TakePhoto", "!faceCropperUtil.isRecognizeFace()");
            throw new Exception(takePhoto.context != null ? takePhoto.context.getString(R.string.wa_photo_can_not_recognize) : null);
        }

        Bitmap zoomImage = ImageUtil.scale(sourceBitmap);

        int quality = 100;
        byte[] bytes = null;
        if (zoomImage != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            zoomImage.compress(Bitmap.CompressFormat.JPEG, quality, output);
            bytes = output.toByteArray();
        }

        // Both the scaled image and the caller's source bitmap are recycled here, so the bitmap
        // passed in must not be used after the task runs.
        if (!zoomImage.isRecycled()) {
            zoomImage.recycle();
        }
        if (!source.isRecycled()) {
            source.recycle();
        }

        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
