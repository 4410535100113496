/*
 * Starts the system image picker and turns its result into a file path. choosePhoto sends the pick
 * request with the caller's request code, and the activity's onActivityResult then passes the
 * returned Intent to getPhotoPath.
 */
package com.app.baseframework.web.nativefunction;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.baseframework.base.BaseApplication;

/**
 * 从系统相册选择图片
 */
public class Photo {

    public static void choosePhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 相册返回的图片文件路径，取不到时为 null
     */
    public static String getPhotoPath(Intent data) {
        // Null when the picker returned no Intent or no Uri, as after a cancel.
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        // A file Uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // A content Uri is resolved by reading its DATA column. No row, a null cursor or a
            // thrown query all end in null.
            cursor = BaseApplication.app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
