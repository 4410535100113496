/*
 * Holds one reply from the cert server: a numeric code, a text content, a message and optional raw
 * bytes. CertService fills it through ApiUtils.parseResponse, or builds one itself with
 * TIMEOUT_CODE on failure. CertApi then passes the code, plus either content or message, to the
 * caller.
 */
package com.garnovia.sdk.api;

public class ApiResponse {
    public static final int SUCCESS_CODE = 0;
    public static final int TIMEOUT_CODE = -2;

    private int code;
    private String content;
    private String message;
    private byte[] body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only code 0 counts as success. TIMEOUT_CODE (-2) and every other value are failures.
     */
    public boolean isSuccess() {
        return this.code == SUCCESS_CODE;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "ResponseContent{" +
                "code=" + code +
                ", content='" + content + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
