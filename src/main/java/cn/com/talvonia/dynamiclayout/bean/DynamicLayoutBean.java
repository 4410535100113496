/*
 * Read-only block of the dynamic layout, filled by Gson from the stored JSON or through the
 * constructor. DynamicUtil groups blocks by layoutKey, uses title as tab text, and lays items out
 * in rows.
 */
package cn.com.talvonia.dynamiclayout.bean;

import java.util.List;

/**
 * 动态布局中的一块：layoutKey 为所属页面的键（如 GDhome），title 为标题，items 按 numberInRow 每行排列。
 * layoutType 为 1 时显示标题栏，为 0 时不显示。
 */
public class DynamicLayoutBean {
    private String layoutKey;
    private String title;
    private int layoutType;
    /**
     * Kept as text; DynamicUtil parses it and uses 4 when it is absent, non-numeric or not
     * positive.
     */
    private String numberInRow;
    private List<DynamicLayoutContentBean> items;

    public DynamicLayoutBean(String layoutKey, String title, int layoutType, String numberInRow, List<DynamicLayoutContentBean> items) {
        this.layoutKey = layoutKey;
        this.title = title;
        this.layoutType = layoutType;
        this.numberInRow = numberInRow;
        this.items = items;
    }

    public String getLayoutKey() {
        return layoutKey;
    }

    public String getTitle() {
        return title;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getNumberInRow() {
        return numberInRow;
    }

    public List<DynamicLayoutContentBean> getItems() {
        return items;
    }
}
