/*
 * Shared base of the typed replies. success has no setter and defaults to false, so a reply that
 * lacks it reads as unsuccessful.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import java.io.Serializable;

/**
 * Base of the certificate/e-tax replies: {"success":..., "message":...}.
 */
public class NetCertBase implements Serializable {
    private boolean success;
    public String message;

    public boolean isSuccess() {
        return success;
    }
}
