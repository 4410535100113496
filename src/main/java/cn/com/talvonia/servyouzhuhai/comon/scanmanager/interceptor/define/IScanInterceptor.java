/*
 * fit should only test, and it can see null content; doAction then gets the same content together
 * with a Context.
 */
package cn.com.talvonia.servyouzhuhai.comon.scanmanager.interceptor.define;

import android.content.Context;

/**
 * 扫码结果拦截器：ScanResultManager.checkContent 依次询问已注册的拦截器，第一个 fit 的拦截器处理扫码内容。
 */
public interface IScanInterceptor {

    boolean fit(String scanResult);

    void doAction(Context context, String scanResult);
}
