/*
 * Collects SDK and device facts into fields that Gson serializes when this bean is sent in a
 * request body.
 */
package cn.obdavio.sdk.wiiauth.net.bean;

import android.os.Build;

import cn.obdavio.sdk.wiiauth.AppContext;
import cn.obdavio.sdk.wiiauth.util.VersionUtil;

/**
 * The SDK and device facts sent with each request, gathered when the bean is made.
 */
public class SdkVerifyInfoBean {
    /**
     * The values are taken when each instance is created; there are no getters, so Gson reads the
     * fields directly.
     */
    private final String sdkVersion = VersionUtil.SDK_VERSION;
    private final String platform = "android";
    private final String osVersion = Build.VERSION.RELEASE;
    private final String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
    /**
     * This is null when the app context is not set, and then Gson omits the field.
     */
    private final String appId = AppContext.appContext != null ? AppContext.appContext.getPackageName() : null;
}
