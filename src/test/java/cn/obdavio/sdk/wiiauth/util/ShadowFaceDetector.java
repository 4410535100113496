/*
 * Replaces the native face search behind android.media.FaceDetector for Robolectric tests.
 * fft_detect reads every pixel once, counts those passing a red-dominant colour rule, tracks their
 * bounding box, and stores that box's centre and an eye distance in fields. fft_get_face copies
 * those fields into the Face it is given, so it always reports the last successful detect.
 * fft_detect returns only 0 or 1, and the index is ignored.
 */
package cn.obdavio.sdk.wiiauth.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric shadow standing in for the platform face finder's native library (libFFTEm), which
 * FaceCropper uses: the photo's skin-coloured area, when it covers a twentieth of the photo, is the
 * one face found; its middle is the area's centre and its eye distance two fifths of its width.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    private float midX;
    private float midY;
    private float eyes;

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, right = -1, top = height, bottom = -1, skin = 0;
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]), g = Color.green(pixels[i]), b = Color.blue(pixels[i]);
            if (r > 95 && g > 40 && b > 20 && r - g > 15 && r > b && r - Math.min(g, b) > 15) {
                skin++;
                left = Math.min(left, i % width);
                right = Math.max(right, i % width);
                top = Math.min(top, i / width);
                bottom = Math.max(bottom, i / width);
            }
        }
        // At least one twentieth of the pixels must qualify. For 100×100 (10000 pixels), 500
        // qualify because 500×20 = 10000 is not below it. With 499 the method returns 0 and leaves
        // the fields from any earlier call untouched.
        if (skin * 20 < pixels.length) return 0;
        midX = (left + right) / 2f;
        midY = (top + bottom) / 2f;
        // Example: a box from column 20 to 60 and row 30 to 90 gives midX 40, midY 60 and an eye
        // distance of 16.
        eyes = (right - left) * 0.4f;
        return 1;
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face face, int index) {
        ReflectionHelpers.setField(face, "mConfidence", 0.5f);
        ReflectionHelpers.setField(face, "mMidPointX", midX);
        ReflectionHelpers.setField(face, "mMidPointY", midY);
        ReflectionHelpers.setField(face, "mEyesDist", eyes);
    }
}
