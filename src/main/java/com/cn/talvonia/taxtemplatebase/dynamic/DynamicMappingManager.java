/*
 * Lazily created singleton that opens the native screen mapped to a dynamic layout entry by asking
 * the listener registered on DynamicEvent.
 */
package com.cn.talvonia.taxtemplatebase.dynamic;

import android.content.Context;

import cn.com.talvonia.dynamiclayout.DynamicEvent;
import cn.com.talvonia.dynamiclayout.IDynamicNativeMappingListener;
import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutContentBean;

/**
 * 动态布局入口映射到原生页面：交给 DynamicEvent 上设置的原生映射监听。
 */
public class DynamicMappingManager {
    private static DynamicMappingManager instance;

    public static synchronized DynamicMappingManager getInstance() {
        if (instance == null) {
            instance = new DynamicMappingManager();
        }
        return instance;
    }

    public boolean onAction(Context context, DynamicLayoutContentBean contentBean) {
        IDynamicNativeMappingListener listener = DynamicEvent.getInstance().getDynamicMappingListener();
        // False when no listener is registered or when the listener itself returned false.
        return listener != null && listener.startActivity(context, contentBean);
    }
}
