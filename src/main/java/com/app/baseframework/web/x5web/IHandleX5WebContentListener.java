/*
 * Lets the page and its load events drive the native screen. X5JavaScriptInterface calls the
 * change methods on the main thread, and X5CustomWebChromeClient calls onProgressChange and
 * onAutoChangeTitleContent.
 */
package com.app.baseframework.web.x5web;

import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * 网页内容（页面通过JS桥、或网页加载进度/标题）对原生界面的控制
 */
public interface IHandleX5WebContentListener {
    void onChangeTitleBarHidden(boolean isShow);

    void onChangeBubbleHeaderHidden(boolean isShow);

    void onChangeBubbleType(int bubbleType);

    void onAutoChangeTitleContent(String title);

    void onChangeTitleContent(String title);

    /**
     * X5CustomWebChromeClient does not use the returned boolean.
     */
    boolean onProgressChange(View progressView, WebView webView, int progress);

    void onShowWaitingView(boolean isShow);

    void onShowRightBtn(boolean isShow);

    void onChangeMoreHeaderShow(boolean isShow);

    boolean isAddDefaultMoreBtn();
}
