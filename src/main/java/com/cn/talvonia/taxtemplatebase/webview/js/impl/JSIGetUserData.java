/*
 * Copies the signed-in user's details from the shared UserInfoManager singleton into JSON for a
 * web page.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

/**
 * 获取当前用户的基本信息数据：回传 {"isLogin","userId","username","name","phone","roleType","tgc"}，未登录时只有 isLogin "N"
 */
public class JSIGetUserData extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            UserInfoManager manager = UserInfoManager.getInstance();
            JSONObject result = new JSONObject();
            // The login flag is checked first. When it is false no other getter is called, so a
            // signed-out page sees a single key.
            if (manager.onGetLoginStatus()) {
                result.put("isLogin", "Y");
                result.put("userId", manager.getUserID());
                result.put("username", manager.getUsername());
                result.put("name", manager.getName());
                result.put("phone", manager.getRegisterPhone());
                result.put("roleType", manager.onGetRoleType());
                // An exception from any getter discards the whole result and sends an error reply
                // instead of partial data.
                result.put("tgc", manager.onGetTCG());
            } else {
                result.put("isLogin", "N");
            }
            // JSONObject.put with a null value stores nothing, so a getter that returns null
            // leaves its key out of the reply.
            callback.callback(callbackId, type, result.toString());
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "getUserData";
    }
}
