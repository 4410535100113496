/*
 * Entry point for X5 page requests. It holds no interceptors of its own and hands every call to
 * the JSIManager singleton, so interceptors added there also answer X5 pages.
 */
package com.app.baseframework.web.js;

import android.content.Context;

/**
 * X5页面的JS请求分发，与 JSIManager 共用已注册的拦截器
 */
public class X5JSIManager {
    private static final X5JSIManager instance = new X5JSIManager();

    private X5JSIManager() {
    }

    public static X5JSIManager getInstance() {
        return instance;
    }

    public String doAction(Context context, String callbackId, String type, String data, SmgX5NativeToJsCallback callback) {
        return JSIManager.getInstance().doAction(context, callbackId, type, data, callback);
    }
}
