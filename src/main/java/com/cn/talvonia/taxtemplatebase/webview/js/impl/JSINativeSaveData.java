/*
 * Writes one string pair from the page into a private preference file that the get and clear
 * handlers also use.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.text.TextUtils;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * native 存储数据：data {"key","value"}，存入H5数据的 SharedPreferences
 */
public class JSINativeSaveData extends AbsJSInterceptor {
    /**
     * Package-private so the get and clear handlers open the same file. Changing this value leaves
     * entries saved earlier behind in the old file, out of reach of all three handlers.
     */
    static final String PREFERENCES_NAME = "smg_native_data";

    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            JSONObject object = new JSONObject(data);
            String key = object.optString("key");
            // Empty keys are refused. A missing value is stored as an empty string, and non-string
            // values such as numbers are stored as their text form.
            if (TextUtils.isEmpty(key)) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, object.optString("value")).apply();
            callback.callback(callbackId, type, "");
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "nativeSaveData";
    }
}
