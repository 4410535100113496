/*
 * Customizes the web title bar, either by changing the given controls or by returning a view that
 * replaces its content.
 */
package com.app.baseframework.web.x5web;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 自定义网页标题栏：可修改传入的控件，或返回替换整个标题栏内容的View
 */
public interface ITitleBarDisplayListener {
    View onTitleBarSetting(ViewGroup topBar, TextView backBtn, TextView closeBtn, TextView titleText);
}
