/*
 * Gson target for the reply to an ID auth application. The whole object is later sent back as
 * "appl" in submitResponse, which posts it to the ID data endpoint.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resp;

import cn.obdavio.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.IdInfoEntity;

/**
 * Reply to the ID auth application (idauthappl).
 */
public class IDAuthApplResp {
    /**
     * If the reply has no retCode, this stays 0, the int default.
     */
    private int retCode;
    private String retMessage;
    /**
     * Gson matches JSON keys to these field names, so renaming a field changes the wire name.
     */
    private AuthDataBean authData;
    private AuthorizInfoBean authorizInfo;
    private IdInfoEntity idInfo;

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

    public IdInfoEntity getIdInfo() {
        return idInfo;
    }

    public void setIdInfo(IdInfoEntity idInfo) {
        this.idInfo = idInfo;
    }

    /**
     * Mode and scene of the approved auth, as returned by the server.
     */
    public static class AuthDataBean {
        private int mode;
        private String authScene;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public String getAuthScene() {
            return authScene;
        }

        public void setAuthScene(String authScene) {
            this.authScene = authScene;
        }
    }
}
