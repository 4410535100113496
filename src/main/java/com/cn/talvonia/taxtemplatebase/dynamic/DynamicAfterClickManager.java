/*
 * Lazily created, process-wide chain for TYPE_AFTER_CLICK interceptors. Each manager class keeps
 * its own list, so an interceptor runs only in the chain it was added to.
 */
package com.cn.talvonia.taxtemplatebase.dynamic;

import com.cn.talvonia.taxtemplatebase.dynamic.interceptor.clickevent.define.IDynamicInterceptor;

/**
 * 动态布局入口点击后的拦截链（IDynamicInterceptor.TYPE_AFTER_CLICK）。
 */
public class DynamicAfterClickManager extends DynamicInterceptorChain {
    private static DynamicAfterClickManager instance;

    public static synchronized DynamicAfterClickManager getInstance() {
        if (instance == null) {
            instance = new DynamicAfterClickManager();
        }
        return instance;
    }
}
