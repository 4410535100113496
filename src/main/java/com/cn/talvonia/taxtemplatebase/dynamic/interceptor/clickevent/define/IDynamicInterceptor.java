/*
 * Base for click interceptors. A subclass states its stage in the constructor, decides with fit
 * from the entry's extraInfo text and acts in doAction. getKey reads single fields of that rule
 * JSON.
 */
package com.cn.talvonia.taxtemplatebase.dynamic.interceptor.clickevent.define;

import android.content.Context;

import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutContentBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态布局入口的点击拦截器。规则取自入口的 extraInfo（JSON 文本）：fit 判断是否适用，doAction 返回 true 表示拦截本次点击。
 * interceptorType 指明加入哪个拦截链：点击前、点击时或点击后。
 */
public abstract class IDynamicInterceptor {
    public static final int TYPE_BEFORE_CLICK = 0;
    public static final int TYPE_CLICK = 1;
    public static final int TYPE_AFTER_CLICK = 2;

    private final int interceptorType;

    public IDynamicInterceptor(int interceptorType) {
        this.interceptorType = interceptorType;
    }

    public int getInterceptorType() {
        return interceptorType;
    }

    public abstract boolean fit(String extraInfo);

    public abstract boolean doAction(Context context, DynamicLayoutContentBean contentBean);

    /**
     * 从规则 JSON 中读取一个键的值，规则为空、不是 JSON 或没有该键时返回 null。
     */
    protected String getKey(String rule, String key) {
        if (rule == null || rule.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(rule);
            // A key present with a JSON null value is treated like a missing key. For example,
            // with rule {"url":"x"}, the key url gives x and the key id gives null.
            if (object.has(key) && !object.isNull(key)) {
                return object.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
