/*
 * Request body of the portrait auth, filled through setters. It carries the identity with its
 * portrait and read image, the SDK verification and authorization beans, and a string map of
 * collection details such as the one ResultReporter.getCollectionInfo builds. Nothing here is
 * checked or defaulted, so any part left unset stays null.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resquest;

import java.util.Map;

import cn.obdavio.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.SdkVerifyInfoBean;

/**
 * Request of the portrait auth (idauthbadge).
 */
public class IDAuthBageDataBean {
    private AuthData authData;
    private SdkVerifyInfoBean sdkVerifInfo;
    private AuthorizInfoBean authorizInfo;
    private Map<String, String> collectionInfo;

    public AuthData getAuthData() {
        return authData;
    }

    public void setAuthData(AuthData authData) {
        this.authData = authData;
    }

    public SdkVerifyInfoBean getSdkVerifInfo() {
        return sdkVerifInfo;
    }

    public void setSdkVerifInfo(SdkVerifyInfoBean sdkVerifInfo) {
        this.sdkVerifInfo = sdkVerifInfo;
    }

    public AuthorizInfoBean getAuthorizInfo() {
        return authorizInfo;
    }

    public void setAuthorizInfo(AuthorizInfoBean authorizInfo) {
        this.authorizInfo = authorizInfo;
    }

    public Map<String, String> getCollectionInfo() {
        return collectionInfo;
    }

    public void setCollectionInfo(Map<String, String> collectionInfo) {
        this.collectionInfo = collectionInfo;
    }

    /**
     * Has setters but no getters, so its private fields can be read back only by reflection, such
     * as a JSON serializer.
     */
    public static class AuthData {
        private IdInfoEntity idInfo;
        private String portrait;
        private String readImg;

        public void setIdInfo(IdInfoEntity idInfo) {
            this.idInfo = idInfo;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public void setReadImg(String readImg) {
            this.readImg = readImg;
        }
    }
}
