/*
 * Gson target for the v3 licence reply, using the v3 code and msg keys with the same licence
 * object as LicenseResp.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resp.ga_auth;

import cn.obdavio.sdk.wiiauth.net.bean.resp.LicenseResp;

/**
 * Reply to the v3 licence request.
 */
public class GaLicenseResp {
    private int code;
    private String msg;
    /**
     * This is null when the reply has no "license" key.
     */
    private LicenseResp.License license;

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

    public LicenseResp.License getLicense() {
        return license;
    }

    public void setLicense(LicenseResp.License license) {
        this.license = license;
    }
}
