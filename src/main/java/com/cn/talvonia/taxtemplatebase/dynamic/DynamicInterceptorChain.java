/*
 * Ordered list of click interceptors that backs the three click-stage managers. onAction walks the
 * list in insertion order, so the order of addInterceptor calls decides which interceptor wins.
 */
package com.cn.talvonia.taxtemplatebase.dynamic;

import android.content.Context;

import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutContentBean;

import com.cn.talvonia.taxtemplatebase.dynamic.interceptor.clickevent.define.IDynamicInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条点击拦截链：按加入顺序询问拦截器，第一个适用且拦截的拦截器结束本次点击。
 */
abstract class DynamicInterceptorChain {
    private final List<IDynamicInterceptor> interceptors = new ArrayList<>();

    public void addInterceptor(IDynamicInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public boolean onAction(Context context, DynamicLayoutContentBean contentBean) {
        for (IDynamicInterceptor interceptor : interceptors) {
            // doAction runs only when fit accepts the entry's extraInfo. An interceptor that fits
            // but returns false lets later ones try, and an empty chain returns false.
            if (interceptor.fit(contentBean.getExtraInfo()) && interceptor.doAction(context, contentBean)) {
                return true;
            }
        }
        return false;
    }
}
