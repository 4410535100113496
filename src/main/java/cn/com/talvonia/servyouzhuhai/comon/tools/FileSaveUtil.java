/*
 * Returns the absolute path of the directory to save files in, for the given directory type.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件保存目录：外部存储上的公共目录（如 Environment.DIRECTORY_PICTURES），不可用时为应用自己的同名目录。
 */
public class FileSaveUtil {

    public static String getPath(Context context, String dirType) {
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        // Uses the public directory when it already exists or mkdirs creates it, and otherwise the
        // app-specific directory of the same type.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = context.getExternalFilesDir(dirType);
        }
        return dir.getAbsolutePath();
    }
}
