/*
 * Entry data as parsed from the stored layout JSON and passed whole to the click listener; only
 * visitPath can be changed afterwards.
 */
package cn.com.talvonia.dynamiclayout.bean;

import java.util.List;

/**
 * 动态布局中的一个入口（宫格项）。extraInfo 为 JSON 文本，放点击规则（needLogin、userState、TRANSITION 等）。
 */
public class DynamicLayoutContentBean {
    private String itemID;
    private String itemName;
    private String path;
    private String visitPath;
    private String extraInfo;
    /**
     * Entries of the same type nested under this one.
     */
    private List<DynamicLayoutContentBean> secondPageData;

    public String getItemID() {
        return itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPath() {
        return path;
    }

    public String getVisitPath() {
        return visitPath;
    }

    public void setVisitPath(String visitPath) {
        this.visitPath = visitPath;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public List<DynamicLayoutContentBean> getSecondPageData() {
        return secondPageData;
    }
}
