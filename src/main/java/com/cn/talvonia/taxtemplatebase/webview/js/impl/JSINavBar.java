/*
 * Leaves the web screen and returns to the native screen that opened it, replying with success
 * before closing.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.app.Activity;
import android.content.Context;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * 跳出H5页面，返回到原生页面：结束网页界面并回到打开它的原生界面
 */
public class JSINavBar extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        callback.callback(callbackId, type, "");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // RESULT_OK is set before finish so the opening Activity receives it in
            // onActivityResult. A non-Activity context only gets the reply.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "navBar";
    }
}
