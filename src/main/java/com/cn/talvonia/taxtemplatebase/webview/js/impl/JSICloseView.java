/*
 * Closes the current web screen when the page asks, replying with success first.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.app.Activity;
import android.content.Context;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * 告诉原生H5页面已经跳出：关闭当前网页界面
 */
public class JSICloseView extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        // The reply goes out before finish is requested. A non-Activity context still gets the
        // success reply, though nothing is closed.
        callback.callback(callbackId, type, "");
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "closeView";
    }
}
