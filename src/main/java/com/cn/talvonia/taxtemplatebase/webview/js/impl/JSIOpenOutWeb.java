/*
 * Starts whatever activity handles an action string from the page, optionally with a data address,
 * and reports an error when nothing can.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * 打开本地APP包含的ActionName的APP：data {"action","url"(可选)}，没有能处理的APP时回传错误
 */
public class JSIOpenOutWeb extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            JSONObject object = new JSONObject(data);
            // A missing action becomes an empty action string, which the check below rejects.
            Intent intent = new Intent(object.optString("action"));
            String url = object.optString("url");
            if (!TextUtils.isEmpty(url)) {
                // Without a url the intent carries only the action.
                intent.setData(Uri.parse(url));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity is checked first, so an unhandled intent gets an error reply instead
            // of a thrown ActivityNotFoundException.
            if (TextUtils.isEmpty(intent.getAction()) || intent.resolveActivity(context.getPackageManager()) == null) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            context.startActivity(intent);
            callback.callback(callbackId, type, "");
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "openOutWeb";
    }
}
