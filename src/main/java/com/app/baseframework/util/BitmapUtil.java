/*
 * Reads bitmaps from paths or URIs and shrinks them by JPEG re-encoding; all work runs on the
 * calling thread.
 */
package com.app.baseframework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap loading and compression.
 */
public class BitmapUtil {

    /**
     * The image of a file path or a content/file URI, or null when it cannot be read.
     */
    public static Bitmap getBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        // URIs go through the ContentResolver. RuntimeException is caught too, such as a
        // SecurityException for a URI the app may not read.
        if (path.startsWith("content://") || path.startsWith("file://")) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Re-encodes {@code bitmap} as JPEG with falling quality until it takes at most {@code maxKb}
     * kilobytes (or the quality floor is reached), and returns the decoded result.
     */
    public static Bitmap compressFactory(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Integer division floors the size, so 1535 bytes counts as 1 KB. With maxKb 100, quality
        // steps 100, 90, 80 and so on, stopping at the first encode of 100 KB or less, or at
        // quality 10 after at most nine retries.
        while (out.size() / 1024 > maxKb && quality > 10) {
            // Cleared so the size reflects only the newest encode.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // Decoded from JPEG, so any transparency of the input is lost.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] convertBitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
