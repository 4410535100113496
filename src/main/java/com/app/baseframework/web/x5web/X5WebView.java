/*
 * WebView that passes every content scroll change on to one optional listener, after the base
 * class has handled it.
 */
package com.app.baseframework.web.x5web;

import android.content.Context;

import com.app.baseframework.web.interfaces.IWebScrollChanged;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 WebView，可监听内容滚动
 */
public class X5WebView extends WebView {
    private IWebScrollChanged iWebScrollChanged;

    public X5WebView(Context context) {
        super(context);
    }

    /**
     * Holds only one listener at a time; setting null stops the callbacks.
     */
    public void setiWebScrollChanged(IWebScrollChanged iWebScrollChanged) {
        this.iWebScrollChanged = iWebScrollChanged;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (iWebScrollChanged != null) {
            iWebScrollChanged.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
