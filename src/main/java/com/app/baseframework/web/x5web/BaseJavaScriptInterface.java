/*
 * Base for custom objects injected into an X5 page. setWebUtil must be called before injection so
 * that subclasses can reach the page's context and X5WebUtil.
 */
package com.app.baseframework.web.x5web;

import android.content.Context;

/**
 * 自定义JS对象的基类，注入页面前得到所在页面的 X5WebUtil
 */
public abstract class BaseJavaScriptInterface {
    protected Context context;
    protected X5WebUtil webUtil;

    public void setWebUtil(Context context, X5WebUtil webUtil) {
        this.context = context;
        this.webUtil = webUtil;
    }
}
