/*
 * The error payload defaults to code -1 and msg fail; Gson writes both fields into the JSON sent
 * as the error argument.
 */
package com.app.baseframework.web.bean;

/**
 * 回传给H5的错误信息（以JSON形式作为 nativeCallback 的第四个参数）
 */
public class JsErrorBean {
    private String code = "-1";
    private String msg = "fail";

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
