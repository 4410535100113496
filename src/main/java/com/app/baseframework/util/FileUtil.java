/*
 * Small file-system helpers: making parent folders, naming a file after its path, and copying a
 * file byte for byte.
 */
package com.app.baseframework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * The file at {@code path}, its folders created.
     */
    public static File getFile(String path) {
        // Only the folders are made; the file itself is not created.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * The last part of a path or URL.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        // Splits on '/' only: a/b.png gives b.png, a trailing slash gives "", and a path without a
        // slash is returned whole.
        return index < 0 ? path : path.substring(index + 1);
    }

    /**
     * Copies {@code src} to {@code dst}; false when it fails.
     */
    public static boolean copyFile(String src, String dst) {
        // An existing dst is overwritten and its folders are made first; both streams close on
        // every path.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(getFile(dst))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
