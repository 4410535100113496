/*
 * Fallback for callNative when no request handler returned a result. Its result is treated exactly
 * like a request handler's.
 */
package com.app.baseframework.web.x5web;

import android.content.Context;

/**
 * X5页面的JS请求按路由查找处理者，返回 null 表示没有对应路由
 */
public interface IHandleX5RouterTypeListener {
    String handleRouterType(Context context, String callbackId, String type, String data, X5WebUtil webUtil);
}
