/*
 * Starts the system camera to write a photo into a new timestamped JPEG under the app's pictures
 * folder. The path is kept in a static field for the result handler. The file is shared with the
 * camera through a FileProvider URI with read and write grants.
 */
package com.app.baseframework.web.nativefunction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 调用系统相机拍照，照片保存到应用的图片目录
 */
public class Camera {
    /**
     * Overwritten by every takePicture call and held only in memory, so it must be read before the
     * next call.
     */
    private static String cameraPicpath;

    /**
     * 打开相机，结果在 onActivityResult(requestCode) 中通过 getCameraPicpath() 取得
     */
    public static void takePicture(Activity activity, int requestCode) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // files folder is used instead.
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraPicpath = file.getAbsolutePath();
        // The authority is the package name plus .fileProvider; getUriForFile throws unless the
        // manifest declares a provider with that authority covering this folder.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getCameraPicpath() {
        return cameraPicpath;
    }
}
