/*
 * Receives the string a page returns after native code calls its JavaScript.
 */
package com.app.baseframework.web.interfaces;

/**
 * 原生调用JS方法后，JS回传结果
 */
public interface ICallJsCallBack {
    void onCallBack(String result);
}
