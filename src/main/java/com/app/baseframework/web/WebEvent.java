/*
 * Holds, in one eagerly created instance, the handler that WebUtil looks up for every page
 * request. Until setHandleRequestTypeListener is called, every request is answered with the
 * default error object.
 */
package com.app.baseframework.web;

/**
 * 系统WebView的全局配置
 */
public class WebEvent {
    private static final WebEvent instance = new WebEvent();
    private IHandleRequestTypeListener handleRequestTypeListener;
    private Class<?> webClass;

    private WebEvent() {
    }

    public static WebEvent getInstance() {
        return instance;
    }

    public IHandleRequestTypeListener getHandleRequestTypeListener() {
        return handleRequestTypeListener;
    }

    public void setHandleRequestTypeListener(IHandleRequestTypeListener handleRequestTypeListener) {
        this.handleRequestTypeListener = handleRequestTypeListener;
    }

    /**
     * 打开网页使用的Activity，为空时使用默认页面
     */
    public Class<?> getWebClass() {
        return webClass;
    }
}
