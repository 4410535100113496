/*
 * Opens the photo chooser for a web page when the context is an Activity, and otherwise replies
 * with an error straight away.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.app.Activity;
import android.content.Context;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;
import com.app.baseframework.web.nativefunction.Photo;

/**
 * 获取原生内容：从相册选择图片，以Base64回传给页面（请求码11）
 */
public class JSIGetLocalPhoto extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        if (!(context instanceof Activity)) {
            callback.callback(callbackId, type, "", new JsErrorBean());
            return "unsent";
        }
        // Request code 11 is the only link to the later result. No reply is sent and callbackId is
        // not kept on this path.
        Photo.choosePhoto((Activity) context, 11);
        return "unsent";
    }

    @Override
    public String returnType() {
        return "getLocalPhoto";
    }
}
