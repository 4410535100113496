/*
 * Reads this app's own package version and replies with its name and code as JSON.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * native 获取APP版本：回传 {"versionName","versionCode"}
 */
public class JSINativeGetAppVersion extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            // Any failure here, including NameNotFoundException, goes to the catch and becomes an
            // error reply.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject result = new JSONObject();
            // versionName can be null when the manifest omits it, and put then leaves that key out
            // of the result.
            result.put("versionName", info.versionName);
            result.put("versionCode", info.versionCode);
            callback.callback(callbackId, type, result.toString());
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "nativeGetAppVersion";
    }
}
