/*
 * Handles a callNative request by type. A non-empty result is sent back to the page, and "" means
 * the handler already replied.
 */
package com.app.baseframework.web.x5web;

import android.content.Context;

/**
 * X5页面的JS请求处理，返回 null 表示没有对应接口
 */
public interface IHandleX5RequestTypeListener {
    String handleRequestType(Context context, String callbackId, String type, String data, X5WebUtil webUtil);
}
