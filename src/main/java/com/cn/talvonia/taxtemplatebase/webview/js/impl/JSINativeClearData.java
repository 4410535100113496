/*
 * Removes one key, or every key, from the preference file shared with the save and get handlers.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * native 清理数据：data {"key"} 清除该项，不带 key 时清除全部H5数据
 */
public class JSINativeClearData extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        String key = "";
        try {
            // Null or empty data skips parsing and leaves key empty, which clears everything.
            if (!TextUtils.isEmpty(data)) {
                key = new JSONObject(data).optString("key");
            }
        } catch (Exception e) {
            // Malformed data is reported as an error and returns before the editor is opened, so
            // bad input never wipes the store.
            callback.callback(callbackId, type, "", new JsErrorBean());
            return "unsent";
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(JSINativeSaveData.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        if (TextUtils.isEmpty(key)) {
            editor.clear();
        } else {
            editor.remove(key);
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
        callback.callback(callbackId, type, "");
        return "unsent";
    }

    @Override
    public String returnType() {
        return "nativeClearData";
    }
}
