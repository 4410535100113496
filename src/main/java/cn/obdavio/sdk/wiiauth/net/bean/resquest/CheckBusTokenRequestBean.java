/*
 * Request body for the business-token check, serialized by Gson from its field names.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resquest;

import cn.obdavio.sdk.wiiauth.net.bean.SdkVerifyInfoBean;

/**
 * Request of the business-token check.
 */
public class CheckBusTokenRequestBean {
    private String businessToken;
    /**
     * Gson uses the field name as the JSON key, so renaming this field changes what the server
     * receives.
     */
    private SdkVerifyInfoBean sdkVerifyInfo;

    public String getBusinessToken() {
        return businessToken;
    }

    public void setBusinessToken(String businessToken) {
        this.businessToken = businessToken;
    }

    public SdkVerifyInfoBean getSdkVerifyInfo() {
        return sdkVerifyInfo;
    }

    public void setSdkVerifyInfo(SdkVerifyInfoBean sdkVerifyInfo) {
        this.sdkVerifyInfo = sdkVerifyInfo;
    }
}
