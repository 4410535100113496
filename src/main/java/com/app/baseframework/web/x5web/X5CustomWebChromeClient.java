/*
 * Reflects the page's load state in the native screen. Each progress update shows or hides the
 * progress line and the close button, then forwards the progress to the content listener. Each
 * received title goes to onAutoChangeTitleContent. The line and the button are optional and are
 * skipped when null, and setShowProgress can switch the line off.
 */
package com.app.baseframework.web.x5web;

import android.content.Context;
import android.view.View;

import com.app.baseframework.view.customview.LineProgressView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页加载进度（进度线）、网页标题和关闭按钮的显示
 */
public class X5CustomWebChromeClient extends WebChromeClient {
    private final LineProgressView lineProgressView;
    private final IHandleX5WebContentListener contentListener;
    private View closeBtn;
    private boolean isCloseBtnVisible;
    /**
     * Starts as true, so the line shows until setShowProgress(false) is called.
     */
    private boolean showProgress = true;

    public X5CustomWebChromeClient(Context context, LineProgressView lineProgressView, X5WebView webView, IHandleX5WebContentListener contentListener) {
        this.lineProgressView = lineProgressView;
        this.contentListener = contentListener;
    }

    /**
     * @param closeBtn         标题栏的关闭按钮：网页可后退时显示
     * @param isCloseBtnVisible 为 true 时关闭按钮一直显示
     */
    public X5CustomWebChromeClient(LineProgressView lineProgressView, View closeBtn, boolean isCloseBtnVisible, IHandleX5WebContentListener contentListener) {
        this.lineProgressView = lineProgressView;
        this.closeBtn = closeBtn;
        this.isCloseBtnVisible = isCloseBtnVisible;
        this.contentListener = contentListener;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        // Turning progress off hides the line at once, because onProgressChanged stops touching it
        // while showProgress is false.
        if (!showProgress && lineProgressView != null) {
            lineProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        if (lineProgressView != null && showProgress) {
            // For example, progress 42 shows the line at 42, and 100 hides it because loading has
            // finished.
            lineProgressView.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
            lineProgressView.setProgress(progress);
        }
        if (closeBtn != null) {
            // Recomputed on every progress update. The button therefore appears once the page has
            // history to go back to, and it always shows when isCloseBtnVisible is true.
            closeBtn.setVisibility(isCloseBtnVisible || webView.canGoBack() ? View.VISIBLE : View.GONE);
        }
        if (contentListener != null) {
            contentListener.onProgressChange(lineProgressView, webView, progress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (contentListener != null) {
            contentListener.onAutoChangeTitleContent(title);
        }
    }
}
