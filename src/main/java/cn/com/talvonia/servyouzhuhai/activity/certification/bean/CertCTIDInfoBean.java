package cn.com.talvonia.servyouzhuhai.activity.certification.bean;

import java.io.Serializable;

/**
 * A CTID check order: the token and its signature the identity SDK takes, and the check mode (a number as text).
 */
public class CertCTIDInfoBean implements Serializable {
    public String certToken;
    public String certTokenSignature;
    public String mode;
}
