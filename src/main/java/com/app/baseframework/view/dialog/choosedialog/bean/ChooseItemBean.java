/*
 * Holds one menu entry as read by ChooseItemDialog and ChooseManager: the title shown on the row,
 * the action that decides what a tap does, and the param passed when that action is a page
 * function.
 */
package com.app.baseframework.view.dialog.choosedialog.bean;

/**
 * 网页更多菜单的一项：action 为 refresh、webBrowser、copyUrl，其它值为页面JS函数名（以 param 为参数调用）
 */
public class ChooseItemBean {
    private String title;
    private String icon;
    private String action;
    private String param;

    public ChooseItemBean(String title, String icon, String action, String param) {
        this.title = title;
        this.icon = icon;
        this.action = action;
        this.param = param;
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public String getParam() {
        return param;
    }
}
