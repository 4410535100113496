/*
 * Opens ImageBrowserActivity for the "url" in the page's JSON data. It answers with an empty
 * result as soon as that screen has been started, not when the screen closes. An empty or missing
 * url, malformed JSON or a failed start is answered with an error instead.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

import cn.com.talvonia.servyouzhuhai.activity.image.ImageBrowserActivity;

/**
 * 图片查看：data {"url"} 图片地址，在图片查看界面打开（可保存图片、识别图中二维码）
 */
public class JSIShowImage extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            String url = new JSONObject(data).optString("url");
            if (TextUtils.isEmpty(url)) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            Intent intent = new Intent(context, ImageBrowserActivity.class);
            intent.putExtra("imageUrl", url);
            // Starting an activity from a non-Activity context, such as the application context,
            // throws unless the intent asks for a new task.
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
        return "showImage";
    }
}
