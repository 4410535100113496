/*
 * Detects one face in a portrait and returns a head-and-shoulders crop of the original bitmap, or
 * the original unchanged when no acceptable face is found; faceRecognized records which of the two
 * happened on the last call.
 */
package cn.obdavio.sdk.wiiauth.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

/**
 * Finds the face in a portrait (android.media.FaceDetector) and crops the head and shoulders around it.
 */
public class FaceCropper {
    public boolean checkQuality = true;
    public boolean faceRecognized;

    public Bitmap crop(Bitmap source) {
        // The platform face detector accepts only RGB_565 bitmaps of even width, so a converted
        // copy is searched while the crop is cut from the untouched source.
        Bitmap rgb565 = source.copy(Bitmap.Config.RGB_565, false);
        int width = rgb565.getWidth() & ~1;
        if (width != rgb565.getWidth()) rgb565 = Bitmap.createBitmap(rgb565, 0, 0, width, rgb565.getHeight());
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int found = new FaceDetector(rgb565.getWidth(), rgb565.getHeight(), 1).findFaces(rgb565, faces);
        // With checkQuality off, any found face counts, whatever its confidence.
        faceRecognized = found > 0 && (!checkQuality || faces[0].confidence() >= FaceDetector.Face.CONFIDENCE_THRESHOLD);
        if (!faceRecognized) return source;
        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        float eyes = faces[0].eyesDistance();
        // The box spans two eye distances on each side, 2.5 above and 3 below the mid-point,
        // clamped to the image. For example, mid-point (320,300) with eyes 60 gives left 200,
        // right 440, top 150 and bottom 480, a 240x330 crop.
        int left = Math.max(0, (int) (mid.x - eyes * 2));
        int top = Math.max(0, (int) (mid.y - eyes * 2.5f));
        int right = Math.min(source.getWidth(), (int) (mid.x + eyes * 2));
        int bottom = Math.min(source.getHeight(), (int) (mid.y + eyes * 3));
        if (right - left <= 0 || bottom - top <= 0) return source;
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }
}
