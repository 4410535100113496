/*
 * Gson target for the licence reply, with the licence string nested in its own object.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resp;

/**
 * Reply to the liveness licence request (getlicense).
 */
public class LicenseResp {
    private int retCode;
    private String retMessage;
    /**
     * This is null when the reply has no "license" key; callers must check before calling
     * getLicenseStr.
     */
    private License license;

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

    public License getLicense() {
        return license;
    }

    public void setLicense(License license) {
        this.license = license;
    }

    /**
     * This nested class is also reused by GaLicenseResp, so both replies expect the same JSON
     * shape for the licence.
     */
    public static class License {
        private String licenseStr;

        public String getLicenseStr() {
            return licenseStr;
        }

        public void setLicenseStr(String licenseStr) {
            this.licenseStr = licenseStr;
        }
    }
}
