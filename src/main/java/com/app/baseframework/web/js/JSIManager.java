/*
 * Routes page requests to interceptors by request type. addInterceptor files each interceptor
 * under its returnType in one shared map, and doAction looks the type up and delegates, returning
 * null when nothing matches.
 */
package com.app.baseframework.web.js;

import android.content.Context;

import com.app.baseframework.web.js.define.AbsJSInterceptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JS接口拦截器管理：按接口名分发H5请求
 */
public class JSIManager {
    private static final JSIManager instance = new JSIManager();
    /**
     * Keyed by returnType, so adding a second interceptor for the same type replaces the first;
     * insertion order is kept.
     */
    private final Map<String, AbsJSInterceptor> interceptors = new LinkedHashMap<>();

    private JSIManager() {
    }

    public static JSIManager getInstance() {
        return instance;
    }

    public void addInterceptor(AbsJSInterceptor interceptor) {
        interceptors.put(interceptor.returnType(), interceptor);
    }

    /**
     * @return 拦截器的返回值；没有对应接口时返回 null
     */
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        AbsJSInterceptor interceptor = interceptors.get(type);
        // An unknown type finds no entry and yields null without calling anything.
        if (interceptor == null) {
            return null;
        }
        return interceptor.doAction(context, callbackId, type, data, callback);
    }
}
