/*
 * Static helpers for the portrait photo: a file Uri for the camera to write into, a rotation guess
 * from the bitmap's shape, and a downscale that caps the longer side.
 */
package cn.obdavio.sdk.wiiauth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Helpers of the portrait photo: capture target, rotation and scaling.
 */
public final class ImageUtil {
    private static final int MAX_SIDE = 640;

    private ImageUtil() {
    }

    public static Uri createCaptureUri(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file name is always the same, so each capture overwrites the last one.
        return Uri.fromFile(new File(dir, "wa_capture.jpg"));
    }

    /** A camera thumbnail wider than tall was taken in landscape: turn it upright. */
    public static int getRotation(Bitmap bitmap) {
        // Returns degrees; a square or upright bitmap gets 0.
        return bitmap.getWidth() > bitmap.getHeight() ? 270 : 0;
    }

    /** Scaled down so the longer side is at most 640 px. */
    public static Bitmap scale(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= MAX_SIDE) return bitmap;
        // For example, 1280x960 gives a ratio of 0.5 and a 640x480 result. A bitmap whose longer
        // side is already 640 or less is returned as the same object.
        float ratio = MAX_SIDE / (float) longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }
}
