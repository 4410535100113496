/*
 * Request body for an auth application, serialized by Gson from its field names. It carries the
 * API version, client type, the auth data, the authorisation block and the device facts.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resquest;

import cn.obdavio.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.SdkVerifyInfoBean;

/**
 * Request of the auth application (idauthappl / niaidauthappl).
 */
public class IDAuthApplBean {
    private String apiVersion;
    private String clientType;
    private AuthDataBean authData;
    private AuthorizInfoBean authorizInfo;
    /**
     * Gson uses the field name as the JSON key, so this is sent as sdkVerifInfo.
     */
    private SdkVerifyInfoBean sdkVerifInfo;

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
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

    public SdkVerifyInfoBean getSdkVerifInfo() {
        return sdkVerifInfo;
    }

    public void setSdkVerifInfo(SdkVerifyInfoBean sdkVerifInfo) {
        this.sdkVerifInfo = sdkVerifInfo;
    }

    /**
     * This nested class has only setters; Gson reads its fields directly when serializing.
     */
    public static class AuthDataBean {
        private int authMode;
        /**
         * Fields that are never set stay null and are left out of the JSON.
         */
        private String lvdtCtrlVersion;
        private String readerCtrlVersion;

        public void setAuthMode(int authMode) {
            this.authMode = authMode;
        }

        public void setLvdtCtrlVersion(String lvdtCtrlVersion) {
            this.lvdtCtrlVersion = lvdtCtrlVersion;
        }

        public void setReaderCtrlVersion(String readerCtrlVersion) {
            this.readerCtrlVersion = readerCtrlVersion;
        }
    }
}
