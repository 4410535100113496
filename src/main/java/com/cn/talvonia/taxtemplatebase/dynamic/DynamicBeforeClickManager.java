/*
 * Lazily created singleton chain for TYPE_BEFORE_CLICK interceptors. getInstance is synchronized,
 * so concurrent first calls still share one chain.
 */
package com.cn.talvonia.taxtemplatebase.dynamic;

import com.cn.talvonia.taxtemplatebase.dynamic.interceptor.clickevent.define.IDynamicInterceptor;

/**
 * 动态布局入口点击前的拦截链（IDynamicInterceptor.TYPE_BEFORE_CLICK）。
 */
public class DynamicBeforeClickManager extends DynamicInterceptorChain {
    private static DynamicBeforeClickManager instance;

    public static synchronized DynamicBeforeClickManager getInstance() {
        if (instance == null) {
            instance = new DynamicBeforeClickManager();
        }
        return instance;
    }
}
