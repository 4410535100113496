/*
 * Process-wide singleton holding the defaults that every X5 page falls back to. These are the
 * request and router handlers X5JavaScriptInterface uses when a page sets none, the title bar,
 * waiting view and settings hooks, and two flags. It also owns the shared maps of custom JS
 * objects by name and of native-to-JS callbacks waiting for jsCallback.
 */
package com.app.baseframework.web.x5web;

import com.app.baseframework.web.interfaces.ICallJsCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * X5网页的全局配置：JS请求处理、自定义JS对象、等待中的JS回调
 */
public class X5WebEvent {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final X5WebEvent instance = new X5WebEvent();
    private final HashMap<String, BaseJavaScriptInterface> customJavaScriptInterface = new HashMap<>();
    /**
     * X5JavaScriptInterface.jsCallback removes an entry when the page answers, so a callback that
     * is never answered stays in the map.
     */
    private final Map<String, ICallJsCallBack> jsCallBackHashMap = new HashMap<>();
    private IHandleX5RequestTypeListener handleRequestTypeListener;
    private IHandleX5RouterTypeListener handleX5RouterTypeListener;
    private ITitleBarDisplayListener titleBarDisplayListener;
    private IWebViewConfig webViewConfig;
    private IWattingViewDisplayListener wattingViewDisplayListener;
    private boolean isJSEnabledTag;
    private boolean isShowRightBtn;

    private X5WebEvent() {
    }

    public static X5WebEvent getInstance() {
        return instance;
    }

    /**
     * Returns the live map, so callers add entries to it directly.
     */
    public HashMap<String, BaseJavaScriptInterface> getCustomJavaScriptInterface() {
        return customJavaScriptInterface;
    }

    public Map<String, ICallJsCallBack> getJsCallBackHashMap() {
        return jsCallBackHashMap;
    }

    public IHandleX5RequestTypeListener getHandleRequestTypeListener() {
        return handleRequestTypeListener;
    }

    public void setHandleRequestTypeListener(IHandleX5RequestTypeListener handleRequestTypeListener) {
        this.handleRequestTypeListener = handleRequestTypeListener;
    }

    public IHandleX5RouterTypeListener getHandleX5RouterTypeListener() {
        return handleX5RouterTypeListener;
    }

    public void setHandleX5RouterTypeListener(IHandleX5RouterTypeListener handleX5RouterTypeListener) {
        this.handleX5RouterTypeListener = handleX5RouterTypeListener;
    }

    public ITitleBarDisplayListener getTitleBarDisplayListener() {
        return titleBarDisplayListener;
    }

    public IWebViewConfig getWebViewConfig() {
        return webViewConfig;
    }

    public IWattingViewDisplayListener getWattingViewDisplayListener() {
        return wattingViewDisplayListener;
    }

    /** 界面停止后是否保持JS可用 */
    public boolean isJSEnabledTag() {
        return isJSEnabledTag;
    }

    /** 标题栏是否显示右侧按钮区 */
    public boolean isShowRightBtn() {
        return isShowRightBtn;
    }
}
