/*
 * Forwards a path from the page to the SMGRouterBox singleton and replies with success once that
 * call returns without throwing.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.text.TextUtils;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;
import com.cn.talvonia.taxtemplatebase.smgrouter.SMGRouterBox;

import org.json.JSONObject;

/**
 * router：data {"routerName"(默认 "SMGRouter"),"path"}，经 SMGRouterBox 打开登记在该路径的原生页面
 */
public class JSINativeRouter extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            JSONObject object = new JSONObject(data);
            String path = object.optString("path");
            // An empty path is refused before the router is reached.
            if (TextUtils.isEmpty(path)) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            // routerName falls back to SMGRouter when absent. The value -1 is passed through
            // unchanged as the last argument, and anything onAction throws becomes an error reply.
            SMGRouterBox.Companion.getInstance().onAction(context, object.optString("routerName", "SMGRouter"), path, -1);
            callback.callback(callbackId, type, "");
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "nativeRouter";
    }
}
