/*
 * Hands the page's "url" to whatever app handles ACTION_VIEW for it, and answers with an empty
 * result once that app has been started. A missing url or malformed JSON is answered with an
 * error.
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
 * 打开浏览器请求网页：data {"url"}
 */
public class JSIWebBrowser extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            String url = new JSONObject(data).optString("url");
            if (TextUtils.isEmpty(url)) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Added on every call so the start works from any context. When no installed app can
            // view the URL, startActivity throws and the catch reports an error.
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
        return "webBrowser";
    }
}
