package cn.obdavio.sdk.wiiauth.util;

/**
 * A result code with its message; code 0 means success.
 */
public class WiiAuthException extends Exception {
    public int code;

    public WiiAuthException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
