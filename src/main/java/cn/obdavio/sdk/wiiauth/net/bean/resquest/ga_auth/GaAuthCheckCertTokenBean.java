/*
 * Request body pairing the SDK verification bean with the authorization bean, the same two parts
 * IDAuthBageDataBean carries but with no auth data. Both are plain references set by the caller
 * and stay null until set.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resquest.ga_auth;

import cn.obdavio.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.SdkVerifyInfoBean;

/**
 * Request of the v3 auth info (getauthinfo).
 */
public class GaAuthCheckCertTokenBean {
    private SdkVerifyInfoBean sdkVerifInfo;
    private AuthorizInfoBean authorizInfo;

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
}
