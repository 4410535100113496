/*
 * Gson target for the v3 reply envelope, which uses code and msg instead of retCode and
 * retMessage.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resp.ga_auth;

/**
 * The v3 (GA) API's reply envelope.
 */
public class BaseGaAuthResp {
    /**
     * ApiClient reads this key when the reply has no retCode.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
