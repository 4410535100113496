/*
 * Starts the camera or the album picker for a web page call, choosing by the "type" field of the
 * JSON data. Every path returns the same "unsent" string, and a successful start sends no callback
 * from here.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.app.Activity;
import android.content.Context;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;
import com.app.baseframework.web.nativefunction.Camera;
import com.app.baseframework.web.nativefunction.Photo;

import org.json.JSONObject;

/**
 * 拍照或选择照片：data {"type":"camera"} 拍照，否则从相册选择，回传图片地址（请求码15/10）
 */
public class JSIPhoto extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        // Both pickers need an Activity to start from, so any other context is answered with an
        // error before the data is read.
        if (!(context instanceof Activity)) {
            callback.callback(callbackId, type, "", new JsErrorBean());
            return "unsent";
        }
        String source;
        try {
            source = new JSONObject(data).optString("type");
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
            return "unsent";
        }
        // optString gives "" for a missing type, so anything but exactly "camera", including {} or
        // "Camera", opens the album.
        if ("camera".equals(source)) {
            Camera.takePicture((Activity) context, 15);
        } else {
            Photo.choosePhoto((Activity) context, 10);
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "photo";
    }
}
