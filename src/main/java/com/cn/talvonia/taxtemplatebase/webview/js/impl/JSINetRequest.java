/*
 * Builds an HTTP request from the page's description on the calling thread, then runs it on a new
 * thread and passes the response text back through the callback. Input errors are reported
 * synchronously, while network outcomes arrive later from the worker thread.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.text.TextUtils;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 网络请求：data {"url","method"("GET"/"POST"),"params"{},"headers"{}}，GET 时 params 为查询参数，POST 时为JSON请求体；在后台线程请求，回传响应内容
 */
public class JSINetRequest extends AbsJSInterceptor {
    /**
     * A single static client serves every request, so all calls share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    @Override
    public String doAction(Context context, final String callbackId, final String type, String data, final SmgNativeToXCallback callback) {
        final Request request;
        try {
            JSONObject object = new JSONObject(data);
            HttpUrl url = HttpUrl.parse(object.optString("url"));
            // HttpUrl.parse returns null for text that is not an http or https address, including
            // a missing url.
            if (url == null) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            JSONObject params = object.optJSONObject("params");
            Request.Builder builder = new Request.Builder();
            // Any method other than POST, in any letter case, is sent as GET.
            if ("POST".equalsIgnoreCase(object.optString("method"))) {
                String body = params == null ? "{}" : params.toString();
                builder.url(url).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
            } else {
                HttpUrl.Builder urlBuilder = url.newBuilder();
                if (params != null) {
                    for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Values go through optString, so nested objects become their JSON text.
                        // For example, params {"q":"x"} on a path ending in /a gives /a?q=x.
                        urlBuilder.addQueryParameter(key, params.optString(key));
                    }
                }
                builder.url(urlBuilder.build());
            }
            JSONObject headers = object.optJSONObject("headers");
            if (headers != null) {
                for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // header replaces any earlier value with the same name.
                    builder.header(key, headers.optString(key));
                }
            }
            request = builder.build();
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
            return "unsent";
        }
        // execute blocks, so it runs off the calling thread. The callback is therefore invoked
        // from this worker thread and must cope with that.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response so its connection is released, even when
                // reading the body fails.
                try (Response response = client.newCall(request).execute()) {
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        callback.callback(callbackId, type, body);
                    } else {
                        // Non-2xx responses still pass the body along, marked with an error bean.
                        callback.callback(callbackId, type, body, new JsErrorBean());
                    }
                } catch (Exception e) {
                    callback.callback(callbackId, type, "", new JsErrorBean());
                }
            }
        }).start();
        return "unsent";
    }

    @Override
    public String returnType() {
        return "netRequest";
    }
}
