/*
 * Reads one string from the preference file written by the save handler and echoes the key back
 * together with its value.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * native 获取数据：data {"key"}，回传 {"key","value"}（未存过时 value 为空串）
 */
public class JSINativeGetData extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            // A missing key field is read as empty instead of failing.
            String key = new JSONObject(data).optString("key");
            JSONObject result = new JSONObject();
            result.put("key", key);
            // Using the same PREFERENCES_NAME as the save and clear handlers keeps all three on
            // one store. Keys that were never saved return the empty default.
            result.put("value", context.getSharedPreferences(JSINativeSaveData.PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, ""));
            callback.callback(callbackId, type, result.toString());
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "nativeGetData";
    }
}
