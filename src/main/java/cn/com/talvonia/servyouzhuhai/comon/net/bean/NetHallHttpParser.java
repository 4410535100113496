/*
 * Holds rtnCode and message as public strings. Unlike NetCertBase, it carries no success flag.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import java.io.Serializable;

/**
 * Base of the "net hall" (tax-hall) replies: return code and message.
 */
public class NetHallHttpParser implements Serializable {
    public String rtnCode;
    public String message;
}
