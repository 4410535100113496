/*
 * Decodes a Base64 image from the page, optionally shrinks it to a maximum width, recompresses it
 * as JPEG, and replies with the new Base64 text on a single line.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：data {"base64","quality"(1-100，默认50),"maxWidth"(可选)}，回传压缩后的JPEG Base64
 */
public class JSICompressPhoto extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            JSONObject object = new JSONObject(data);
            // A missing base64 field decodes to an empty array, which BitmapFactory cannot decode,
            // so it ends at the null check. Malformed Base64 throws into the catch.
            byte[] bytes = Base64.decode(object.optString("base64"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            int maxWidth = object.optInt("maxWidth", 0);
            if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
                // Height keeps the aspect ratio by multiplying before dividing, which limits
                // integer truncation. For example, 2000x1500 with maxWidth 1000 becomes 1000x750.
                // Narrower images are never enlarged.
                bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
            }
            // Quality is clamped to 1..100, so 0 becomes 1, 150 becomes 100, and an absent field
            // gives 50.
            int quality = Math.max(1, Math.min(100, object.optInt("quality", 50)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            callback.callback(callbackId, type, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "compressPhoto";
    }
}
