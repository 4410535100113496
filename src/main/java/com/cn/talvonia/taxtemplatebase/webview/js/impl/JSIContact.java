/*
 * Opens a contact picker for a web page when the context is an Activity. Any other context gets an
 * immediate error reply.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.app.Activity;
import android.content.Context;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;
import com.app.baseframework.web.nativefunction.Contact;

/**
 * 获取手机联系人信息：选择联系人后回传 {"name","phone"}（请求码5）
 */
public class JSIContact extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        if (!(context instanceof Activity)) {
            callback.callback(callbackId, type, "", new JsErrorBean());
            return "unsent";
        }
        // Nothing is replied here and callbackId is not stored, so the page's answer depends on
        // the handler for request code 5.
        Contact.chooseContact((Activity) context, 5);
        return "unsent";
    }

    @Override
    public String returnType() {
        return "contact";
    }
}
