package cn.obdavio.sdk.wiiauth.util.dkble.exception;

/**
 * The card/server exchange broke off.
 */
public class BleProtocolException extends Exception {
    public BleProtocolException(String message) {
        super(message);
    }
}
