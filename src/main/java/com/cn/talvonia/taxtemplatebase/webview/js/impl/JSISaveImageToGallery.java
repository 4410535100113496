/*
 * Decodes a base64 image from the web page, writes it as a new file in the public Pictures
 * directory, asks the media scanner to index it, and answers with the file's absolute path. Every
 * failure along the way ends in one error callback, whether it is bad JSON, bad base64 or a write
 * error.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 保存图片到相册：data {"base64"}，写入系统图片目录并通知媒体库，回传 {"path"}
 */
public class JSISaveImageToGallery extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            byte[] bytes = Base64.decode(new JSONObject(data).optString("base64"), Base64.DEFAULT);
            // A missing or empty "base64" field decodes to zero bytes and is refused here rather
            // than saved as an empty file.
            if (bytes.length == 0) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            // Sent only after the try-with-resources has closed the stream, so the scanner is told
            // of a complete file; without this broadcast the media store is not told of the new
            // picture.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            JSONObject result = new JSONObject();
            result.put("path", file.getAbsolutePath());
            callback.callback(callbackId, type, result.toString());
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "saveImageToGallery";
    }
}
