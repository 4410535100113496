/*
 * Singleton chain for TYPE_CLICK interceptors, created on the first getInstance call and shared by
 * every caller after that.
 */
package com.cn.talvonia.taxtemplatebase.dynamic;

import com.cn.talvonia.taxtemplatebase.dynamic.interceptor.clickevent.define.IDynamicInterceptor;

/**
 * 动态布局入口点击时的拦截链（IDynamicInterceptor.TYPE_CLICK）。
 */
public class DynamicClickManager extends DynamicInterceptorChain {
    private static DynamicClickManager instance;

    public static synchronized DynamicClickManager getInstance() {
        if (instance == null) {
            instance = new DynamicClickManager();
        }
        return instance;
    }
}
