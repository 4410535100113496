/*
 * Launches another installed app by package name through its launcher intent.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.content.Intent;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * 打开原生本地APP：data {"packageName"}，未安装时回传错误
 */
public class JSIOpenLocalApp extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity. A missing packageName is looked up as empty, so every such case ends in
            // the error reply.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(new JSONObject(data).optString("packageName"));
            if (intent == null) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            // NEW_TASK starts the app in its own task and lets a non-Activity context launch it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            callback.callback(callbackId, type, "");
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "openLocalApp";
    }
}
