/*
 * Passes interceptor results to an X5 page through X5WebUtil's sendMsgToJs overloads. X5JSIManager
 * hands this to the same interceptors, so one set of interceptors serves both web view kinds.
 */
package com.app.baseframework.web.js;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.x5web.X5WebUtil;

/**
 * 把拦截器结果回传给X5页面
 */
public class SmgX5NativeToJsCallback implements SmgNativeToXCallback {
    private final X5WebUtil webUtil;

    public SmgX5NativeToJsCallback(X5WebUtil webUtil) {
        this.webUtil = webUtil;
    }

    @Override
    public void callback(String callbackId, String type, String data) {
        webUtil.sendMsgToJs(callbackId, type, data);
    }

    @Override
    public void callback(String callbackId, String type, String data, JsErrorBean jsErrorBean) {
        webUtil.sendMsgToJs(callbackId, type, data, jsErrorBean);
    }
}
