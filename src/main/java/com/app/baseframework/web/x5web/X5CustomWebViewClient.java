/*
 * Keeps web addresses loading inside the WebView and hands every other scheme to the system
 * through an ACTION_VIEW intent; for example, tel:123 goes to whichever app handles tel links.
 */
package com.app.baseframework.web.x5web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页地址在本页打开；tel:、mailto: 等其它协议交给系统处理
 */
public class X5CustomWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)
                || "javascript".equals(scheme) || "about".equals(scheme)) {
            // Returning false lets the WebView load the address itself. A missing scheme, as in a
            // relative address, is treated as web.
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Needed because the WebView's context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Returns true even when no app took the scheme, so the WebView never tries to load the
        // address.
        return true;
    }
}
