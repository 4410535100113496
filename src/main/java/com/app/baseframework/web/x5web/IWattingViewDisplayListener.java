/*
 * Supplies a custom waiting view for web pages; returning null keeps the default one.
 */
package com.app.baseframework.web.x5web;

import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义网页等待界面，返回 null 时使用默认界面
 */
public interface IWattingViewDisplayListener {
    View onWattingViewSetting(ViewGroup loadingView);
}
