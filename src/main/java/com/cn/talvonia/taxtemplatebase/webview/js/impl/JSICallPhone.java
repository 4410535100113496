/*
 * Opens the phone dialer with a number from the page. The result always goes back through the
 * callback, and the return value is the same constant on every path.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * 拨打电话：data {"phone"}，打开拨号界面
 */
public class JSICallPhone extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            String phone = new JSONObject(data).optString("phone");
            // A missing or empty phone field is rejected before any intent is built. Data that is
            // not valid JSON throws and lands in the catch.
            if (TextUtils.isEmpty(phone)) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            // ACTION_DIAL only fills in the dialer, so the user still confirms the call. NEW_TASK
            // lets a non-Activity context start it, and a device with no dialer throws into the
            // error reply.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            callback.callback(callbackId, type, "");
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "callPhone";
    }
}
