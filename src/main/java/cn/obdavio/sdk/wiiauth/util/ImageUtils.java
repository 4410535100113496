package cn.obdavio.sdk.wiiauth.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Compresses the ID-card photo for upload.
 */
public final class ImageUtils {
    /**
     * 30 KB is 30720 bytes.
     */
    private static final int MAX_BYTES = 30 * 1024;

    private ImageUtils() {
    }

    /** JPEG, lowering the quality until it fits in 30 KB (or quality 10). */
    public static byte[] compress(Bitmap bitmap) {
        // Tries qualities 100, 90 and so on down to 10, at most ten encodes. If quality 10 is
        // still over the limit, that larger result is returned anyway.
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            // Cleared before each retry so the buffer holds only the latest encode.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
