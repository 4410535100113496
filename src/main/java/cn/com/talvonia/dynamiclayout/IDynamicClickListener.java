/*
 * Callback invoked by DynamicUtil's grid items, with the tapped view and that item's entry data.
 */
package cn.com.talvonia.dynamiclayout;

import android.view.View;

import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutContentBean;

/**
 * 动态布局入口的点击处理，返回 true 表示已处理。
 */
public interface IDynamicClickListener {
    boolean onClick(View view, DynamicLayoutContentBean dynamicLayoutContentBean);
}
