/*
 * Serialized authorisation block that pairs the host's cert token with its signature. Gson fills
 * or reads the fields by name.
 */
package cn.obdavio.sdk.wiiauth.net.bean;

/**
 * The authorisation part of a request or reply: the host's cert token and its signature.
 */
public class AuthorizInfoBean {
    private String certToken;
    private String certTokenSignature;

    public AuthorizInfoBean() {
    }

    /** From the host's raw authorisation string (the GA flow's cert token). */
    public AuthorizInfoBean(String certToken) {
        this.certToken = certToken;
    }

    public String getCertToken() {
        return certToken;
    }

    public void setCertToken(String certToken) {
        this.certToken = certToken;
    }

    public String getCertTokenSignature() {
        return certTokenSignature;
    }

    public void setCertTokenSignature(String certTokenSignature) {
        this.certTokenSignature = certTokenSignature;
    }
}
