package com.app.baseframework.web;

import com.app.baseframework.web.x5web.X5WebActivity;

/**
 * 打开网页：extras "url"、"title"（见 X5WebActivity）
 */
public class WebNewActivity extends X5WebActivity {
}
