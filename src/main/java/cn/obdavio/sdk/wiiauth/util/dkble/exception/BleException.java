package cn.obdavio.sdk.wiiauth.util.dkble.exception;

/**
 * The BLE link to the card reader failed or timed out.
 */
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
