/*
 * Starts the camera for a web page when the context is an Activity. Any other context gets an
 * error reply at once.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.app.Activity;
import android.content.Context;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;
import com.app.baseframework.web.nativefunction.Camera;

/**
 * 开启摄像头：拍照后把照片地址回传给页面（网页界面的 onActivityResult 请求码15）
 */
public class JSICamera extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        if (!(context instanceof Activity)) {
            callback.callback(callbackId, type, "", new JsErrorBean());
            return "unsent";
        }
        // No reply is sent on this path and callbackId is not kept, so the page hears back only
        // from whatever handles request code 15.
        Camera.takePicture((Activity) context, 15);
        return "unsent";
    }

    @Override
    public String returnType() {
        return "camera";
    }
}
