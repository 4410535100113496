/*
 * Reports the system status bar height to a web page in both pixels and density-independent
 * pixels.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * native 获取状态栏高度：回传 {"height":像素,"dpHeight":dp}
 */
public class JSIGetStatusBarHeight extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            int height = 0;
            // getIdentifier returns 0 when the platform has no such dimen, which leaves height at
            // 0 instead of failing. Both values are then sent as 0.
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                height = context.getResources().getDimensionPixelSize(resId);
            }
            JSONObject result = new JSONObject();
            result.put("height", height);
            // Float division, then rounding: 75 px at density 2.625 is 28.57, which is sent as 29.
            result.put("dpHeight", Math.round(height / context.getResources().getDisplayMetrics().density));
            callback.callback(callbackId, type, result.toString());
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "getStatusBarHeight";
    }
}
