/*
 * Connects a system WebView to native handlers. init enables JavaScript and DOM storage and
 * registers an object named android, whose callNative passes each page request to the WebEvent
 * handler on the main thread. The handler's reply, or the default JsErrorBean when the reply is
 * null, goes back through sendMsgToJs. sendMsgToJs calls SMGNativeJS.nativeCallback in the page
 * with the callback id, the type, the value and the error JSON.
 */
package com.app.baseframework.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.app.baseframework.web.bean.JsErrorBean;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 系统WebView帮助类：以 "android" 注入JS桥，请求交给 WebEvent 的监听处理，结果通过 SMGNativeJS.nativeCallback 回传
 */
public class WebUtil {
    private final Context context;
    private final WebView webView;
    /**
     * JavaScript interface methods run on a background thread, so both the handler call and
     * loadUrl are posted to the main thread here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public WebUtil(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Call this before the page loads: an object added with addJavascriptInterface is only visible
     * to pages loaded after it.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callNative(final String callbackId, final String type, final String data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IHandleRequestTypeListener listener = WebEvent.getInstance().getHandleRequestTypeListener();
                        // No registered handler counts the same as a null reply, so the page gets
                        // an empty value plus an error with code -1 and msg fail.
                        String result = listener == null ? null : listener.handleRequestType(context, callbackId, type, data, WebUtil.this);
                        if (result == null) {
                            sendMsgToJs(callbackId, type, "", new JsErrorBean());
                        } else {
                            sendMsgToJs(callbackId, type, result, null);
                        }
                    }
                });
            }
        }, "android");
    }

    public WebView getWebView() {
        return webView;
    }

    public void sendMsgToJs(final String callbackId, final String type, final String toJsValue, final JsErrorBean jsErrorBean) {
        // A reply of unsent means the interceptor will answer later through its callback, so
        // nothing is sent now.
        if ("unsent".equals(toJsValue)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String error = jsErrorBean == null ? "" : new Gson().toJson(jsErrorBean);
                // JSONObject.quote turns each value into a quoted, escaped string literal, so
                // quotes and line breaks stay inside the arguments; id a1, type t, value ok and no
                // error give SMGNativeJS.nativeCallback("a1","t","ok","").
                webView.loadUrl("javascript:SMGNativeJS.nativeCallback(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(type)
                        + "," + JSONObject.quote(toJsValue) + "," + JSONObject.quote(error) + ")");
            }
        });
    }
}
