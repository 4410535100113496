/*
 * Writes and reads text files on the app's external storage, chiefly the liveness licence.
 * saveLicence and write both put the text at the fixed SenseTime path under the documents folder
 * through writeFile, while readFile and copyFile move text between folders. Failures come back as
 * false or null, never as exceptions, and content always passes through UTF-8.
 */
package cn.obdavio.sdk.wiiauth.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import cn.obdavio.sdk.wiiauth.AppContext;

/**
 * Liveness licence files on the app's external storage.
 */
public final class LicenceFileUtil {
    /** The silent-liveness (senseTime) licence. */
    static final String SENSE_DIR = "SenseTime";
    static final String SENSE_NAME = "SenseID_Liveness.lic";

    private LicenceFileUtil() {
    }

    /**
     * AppContext.SdkContext must be set before this call, since it is dereferenced here. A write
     * failure is not reported, because writeFile's result is dropped.
     */
    public static void saveLicence(String licence) {
        writeFile(licence, AppContext.SdkContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                + File.separator + SENSE_DIR, SENSE_NAME);
    }

    public static void write(String licence) {
        saveLicence(licence);
    }

    public static boolean writeFile(String content, String dir, String name) {
        File folder = new File(dir);
        // Creates missing parent folders; an existing file with the same name is overwritten.
        if (!folder.exists() && !folder.mkdirs()) return false;
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. Reading loops because one read may return
            // fewer bytes, and a file that ends early stops at end of stream with the bytes read
            // so far.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies by reading as text, so the file is decoded and re-encoded as UTF-8 under the same
     * name in toDir.
     */
    public static boolean copyFile(String fromDir, String toDir, String name) {
        String content = readFile(fromDir + File.separator + name);
        return content != null && writeFile(content, toDir, name);
    }
}
