/*
 * Starts a web screen for an address and title supplied by the page, replying with success once
 * the start call returns.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.baseframework.web.WebEvent;
import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;
import com.cn.talvonia.taxtemplatebase.webview.view.TaxX5WebView;

import org.json.JSONObject;

/**
 * 打开H5页面：data {"url","title"}，在新的网页界面中加载
 */
public class JSIOpenView extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            JSONObject object = new JSONObject(data);
            String url = object.optString("url");
            // An empty url is refused before any intent is built.
            if (TextUtils.isEmpty(url)) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            // The class registered with WebEvent is used when present. When it is null,
            // TaxX5WebView is used instead.
            Class<?> webClass = WebEvent.getInstance().getWebClass() == null ? TaxX5WebView.class : WebEvent.getInstance().getWebClass();
            Intent intent = new Intent(context, webClass);
            intent.putExtra("url", url);
            // A missing title is passed as an empty string.
            intent.putExtra("title", object.optString("title"));
            // Starting an activity from a non-Activity context requires NEW_TASK. From an
            // Activity, the new screen stays in the current task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
        return "openView";
    }
}
