/*
 * Handles one request from a page in the system WebView and returns the reply text; WebUtil
 * answers with an error object when the reply is null.
 */
package com.app.baseframework.web;

import android.content.Context;

/**
 * 系统WebView页面的JS请求处理
 */
public interface IHandleRequestTypeListener {
    String handleRequestType(Context context, String callbackId, String type, String data, WebUtil webUtil);
}
