/*
 * Global web settings hook, applied through X5WebActivity.configuratWebSetting when one is
 * registered.
 */
package com.app.baseframework.web.x5web;

import com.tencent.smtt.sdk.WebSettings;

/**
 * 全局的网页设置
 */
public interface IWebViewConfig {
    void configuratWebSetting(WebSettings webSettings);
}
