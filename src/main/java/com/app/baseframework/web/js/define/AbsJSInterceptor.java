/*
 * Base for the handler of one page request type; JSIManager files it under returnType() when it is
 * added and calls it through doAction.
 */
package com.app.baseframework.web.js.define;

import android.content.Context;

import com.app.baseframework.web.js.SmgNativeToXCallback;

/**
 * JS接口拦截器：returnType() 为H5调用的接口名，doAction 返回立即回传给页面的值，"unsent" 表示稍后通过 callback 回传
 */
public abstract class AbsJSInterceptor {

    public abstract String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback);

    public abstract String returnType();
}
