/*
 * Lets an interceptor send its result later, with or without an error object, to the kind of page
 * the implementation serves.
 */
package com.app.baseframework.web.js;

import com.app.baseframework.web.bean.JsErrorBean;

/**
 * JS拦截器处理完成后回传结果给页面
 */
public interface SmgNativeToXCallback {
    void callback(String callbackId, String type, String data);

    void callback(String callbackId, String type, String data, JsErrorBean jsErrorBean);
}
