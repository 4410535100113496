package com.cn.talvonia.taxtemplatebase.webview.view;

import com.app.baseframework.web.x5web.X5WebActivity;

/**
 * 默认的网页界面（首页宫格、JS打开新页面使用）：extras "url"、"title"
 */
public class TaxX5WebView extends X5WebActivity {
}
