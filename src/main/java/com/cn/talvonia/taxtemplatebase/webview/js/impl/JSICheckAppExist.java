/*
 * Looks up whether a package named by the page is installed and replies with a small JSON object.
 * An absent package is a normal answer, not an error.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * 检查APP是否安装以及安装版本：data {"packageName"}，回传 {"isExist":"Y"/"N","versionName","versionCode"}
 */
public class JSICheckAppExist extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            String packageName = new JSONObject(data).optString("packageName");
            if (TextUtils.isEmpty(packageName)) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            JSONObject result = new JSONObject();
            // The inner try turns NameNotFoundException into isExist N. Only bad input or other
            // failures reach the outer catch and produce the error reply.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                // Example: an installed package at version 2.1, code 21, yields
                // {"isExist":"Y","versionName":"2.1","versionCode":21}. A missing package yields
                // only {"isExist":"N"}.
                result.put("isExist", "Y");
                result.put("versionName", info.versionName);
                result.put("versionCode", info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                result.put("isExist", "N");
            }
            callback.callback(callbackId, type, result.toString());
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "checkAppExist";
    }
}
