/*
 * A checked exception carrying a message and a code as text, for failed requests handed to
 * listeners.
 */
package com.app.baseframework.net.bean;

/**
 * A failed request: a message and a code. The transport gives {@link #CODE_NETWORK} when no reply
 * came and the HTTP status (as text) for a reply that is not 2xx.
 */
public class NetException extends Exception {

    /**
     * A negative code, which no HTTP status can be, so it never clashes with a status code.
     */
    public static final String CODE_NETWORK = "-1";

    private final String msgInfo;
    private final String msgCode;

    public NetException(String msgInfo, String msgCode) {
        super(msgInfo);
        this.msgInfo = msgInfo;
        this.msgCode = msgCode;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public String getMsgCode() {
        return msgCode;
    }
}
