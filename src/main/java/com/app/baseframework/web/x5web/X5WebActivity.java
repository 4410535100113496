/*
 * Hosts one WebX5Fragment in a plain container and passes the launching intent's extras to it as
 * arguments. The back key first walks the web history and then closes the screen, and subclasses
 * can take over either step as well as the setting and loading hooks. Results of activities that
 * the JS bridge starts from this screen are handed to webUtil.
 */
package com.app.baseframework.web.x5web;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.app.baseframework.R;
import com.app.baseframework.web.WebActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * X5网页界面：以 intent 的 extras（url、title、isAutoFillTitle、isAppView…）作为参数显示 WebX5Fragment。
 * 子类可覆写设置、加载和返回的钩子。
 */
public class X5WebActivity extends WebActivity {
    public X5WebUtil webUtil;
    protected WebX5Fragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.web_fragment_container);
        setContentView(container);
        // On recreation the FragmentManager restores the fragment itself. It is looked up by
        // container id instead of being added again, which would stack a second page.
        if (savedInstanceState == null) {
            webFragment = new WebX5Fragment();
            webFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.web_fragment_container, webFragment).commit();
        } else {
            webFragment = (WebX5Fragment) getSupportFragmentManager().findFragmentById(R.id.web_fragment_container);
        }
    }

    /** 网页设置，默认使用 X5WebEvent 的全局设置 */
    public void configuratWebSetting(WebSettings webSettings) {
        // Does nothing when no global config is registered in X5WebEvent.
        if (X5WebEvent.getInstance().getWebViewConfig() != null) {
            X5WebEvent.getInstance().getWebViewConfig().configuratWebSetting(webSettings);
        }
    }

    /** 自行加载地址时返回 true */
    public boolean loadUrl(WebView webView, String url) {
        return false;
    }

    /** 加载地址前的处理 */
    public void loadUrl(WebView webView) {
    }

    /** 返回 true 表示已处理关闭 */
    public boolean onBackEvent() {
        return false;
    }

    /** 返回 true 表示已处理网页后退 */
    public boolean onWebGoBackEvent() {
        return false;
    }

    @Override
    public void onShowWaitingView(boolean isShow) {
        // Skipped until the fragment has created its view.
        if (webFragment != null && webFragment.getView() != null) {
            webFragment.onShowWaitingView(isShow);
        }
    }

    @Override
    public void onBackPressed() {
        // With history, onWebGoBackEvent may take over the step, and otherwise the WebView goes
        // back. Without history, onBackEvent may take over before the screen closes.
        if (webUtil != null && webUtil.getWebView().canGoBack()) {
            if (!onWebGoBackEvent()) {
                webUtil.getWebView().goBack();
            }
        } else if (!onBackEvent()) {
            super.onBackPressed();
        }
    }

    /**
     * JS接口以本界面打开的拍照、相册、联系人结果交给 webUtil 回传页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes of requests started from a fragment carry a nonzero value in the upper 16 bits.
        // For example, 1 >> 16 is 0 and goes to webUtil, while 0x10001 >> 16 is 1 and is left to
        // the fragment.
        if ((requestCode >> 16) == 0 && webUtil != null) {
            webUtil.onActivityResult(requestCode, resultCode, data);
        }
    }
}
