package cn.com.talvonia.servyouzhuhai.activity.web;

import com.app.baseframework.web.x5web.X5WebActivity;

/**
 * 应用内网页：extras "url"、"title"、"isAutoFillTitle"
 */
public class TaxWebActivity extends X5WebActivity {
}
