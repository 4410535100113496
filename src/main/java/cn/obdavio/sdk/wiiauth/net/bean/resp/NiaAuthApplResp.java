/*
 * Gson target for the NIA auth application reply. The whole object is later sent back as "appl" in
 * submitResponse, which posts it to the NIA data endpoint.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resp;

import cn.obdavio.sdk.wiiauth.net.bean.AuthorizInfoBean;

/**
 * Reply to the national (NIA) auth application (niaidauthappl).
 */
public class NiaAuthApplResp {
    private int retCode;
    private String retMessage;
    /**
     * Gson matches JSON keys to field names; authData here holds authMode, while the ID reply's
     * authData holds mode.
     */
    private AuthDataBean authData;
    private AuthorizInfoBean authorizInfo;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public AuthDataBean getAuthData() {
        return authData;
    }

    public void setAuthData(AuthDataBean authData) {
        this.authData = authData;
    }

    public AuthorizInfoBean getAuthorizInfo() {
        return authorizInfo;
    }

    public void setAuthorizInfo(AuthorizInfoBean authorizInfo) {
        this.authorizInfo = authorizInfo;
    }

    public static class AuthDataBean {
        private int authMode;

        public int getAuthMode() {
            return authMode;
        }

        public void setAuthMode(int authMode) {
            this.authMode = authMode;
        }
    }
}
