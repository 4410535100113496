/*
 * Process-wide singleton, created lazily under a lock, that holds per-tag layout resources for the
 * dynamic grid along with the click and native-mapping listeners. DynamicUtil reads the grid and
 * item layouts by page key when it inflates views, and reads the click listener when an item is
 * tapped. Setters therefore take effect for views built, or clicks made, after they are called.
 */
package cn.com.talvonia.dynamiclayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态布局的全局配置：各页面（tag）所用的宫格布局、宫格项布局，以及点击和原生映射监听。
 */
public class DynamicEvent {
    private static DynamicEvent instance;

    private final Map<String, Integer> gridViewResIds = new HashMap<>();
    private final Map<String, Integer> gridItemViewResIds = new HashMap<>();
    private IDynamicClickListener dynamicClickListener;
    private IDynamicNativeMappingListener dynamicMappingListener;

    public static synchronized DynamicEvent getInstance() {
        if (instance == null) {
            instance = new DynamicEvent();
        }
        return instance;
    }

    public void setGridViewResIdByTag(String tag, int layoutRes) {
        gridViewResIds.put(tag, layoutRes);
    }

    public void setGridItemViewResIdByTag(String tag, int layoutRes) {
        gridItemViewResIds.put(tag, layoutRes);
    }

    /**
     * A tag that was never registered, such as the null key the second-level grid passes, falls
     * back to the default grid layout; the item layout getter below does the same.
     */
    public int getGridViewResIdByTag(String tag) {
        Integer res = gridViewResIds.get(tag);
        return res == null ? R.layout.dynamic_grid_default : res;
    }

    public int getGridItemViewResIdByTag(String tag) {
        Integer res = gridItemViewResIds.get(tag);
        return res == null ? R.layout.dynamic_grid_item_default : res;
    }

    public IDynamicClickListener getDynamicClickListener() {
        return dynamicClickListener;
    }

    public void setDynamicClickListener(IDynamicClickListener dynamicClickListener) {
        this.dynamicClickListener = dynamicClickListener;
    }

    public IDynamicNativeMappingListener getDynamicMappingListener() {
        return dynamicMappingListener;
    }

    public void setDynamicMappingListener(IDynamicNativeMappingListener dynamicMappingListener) {
        this.dynamicMappingListener = dynamicMappingListener;
    }
}
