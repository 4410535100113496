/*
 * Reports a web view scroll as the new and old horizontal and vertical offsets.
 */
package com.app.baseframework.web.interfaces;

/**
 * 网页滚动监听
 */
public interface IWebScrollChanged {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
