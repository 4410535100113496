/*
 * Contract for opening a native screen for a dynamic entry; DynamicEvent holds the single
 * registered instance.
 */
package cn.com.talvonia.dynamiclayout;

import android.content.Context;

import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutContentBean;

/**
 * 动态布局入口映射到原生页面，返回 true 表示已打开原生页面。
 */
public interface IDynamicNativeMappingListener {
    boolean startActivity(Context context, DynamicLayoutContentBean data);
}
