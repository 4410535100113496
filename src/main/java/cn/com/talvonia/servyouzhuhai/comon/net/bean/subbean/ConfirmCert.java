/*
 * Result type that RequestCertConfirm reads from a successful reply. Its three fields are private
 * with getters only, and isSmyh stays a string rather than a boolean.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean;

import java.io.Serializable;

/**
 * Whether the user is real-name certified ("Y"/"N") and the certified name and number.
 */
public class ConfirmCert implements Serializable {
    private String isSmyh;
    private String xm;
    private String zjhm;

    public String getIsSmyh() {
        return isSmyh;
    }

    public String getXm() {
        return xm;
    }

    public String getZjhm() {
        return zjhm;
    }
}
