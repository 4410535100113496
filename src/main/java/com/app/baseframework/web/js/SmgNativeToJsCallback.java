/*
 * Adapts the interceptor callback to a system WebView by passing both forms to
 * WebUtil.sendMsgToJs, the short form with no error object. Because sendMsgToJs drops the value
 * unsent, a later reply must carry the real result.
 */
package com.app.baseframework.web.js;

import com.app.baseframework.web.WebUtil;
import com.app.baseframework.web.bean.JsErrorBean;

/**
 * 把拦截器结果回传给系统WebView页面
 */
public class SmgNativeToJsCallback implements SmgNativeToXCallback {
    private final WebUtil webUtil;

    public SmgNativeToJsCallback(WebUtil webUtil) {
        this.webUtil = webUtil;
    }

    @Override
    public void callback(String callbackId, String type, String data) {
        webUtil.sendMsgToJs(callbackId, type, data, null);
    }

    @Override
    public void callback(String callbackId, String type, String data, JsErrorBean jsErrorBean) {
        webUtil.sendMsgToJs(callbackId, type, data, jsErrorBean);
    }
}
