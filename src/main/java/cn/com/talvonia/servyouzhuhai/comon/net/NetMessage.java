/*
 * Maps a transport error code to the text shown to the user; codes are compared with equals, so a
 * null or unknown code gets the server-fault text.
 */
package cn.com.talvonia.servyouzhuhai.comon.net;

import com.app.baseframework.net.bean.NetException;

/**
 * User text for the transport's error codes (NetException.getMsgCode()): no connection, an unreadable reply,
 * anything else (an HTTP status) a server fault.
 */
public class NetMessage {

    /** the reply could not be read */
    public static final String CODE_PARSE_ERROR = "PARSE_ERROR";

    public static String getMessage(String msgCode) {
        if (NetException.CODE_NETWORK.equals(msgCode)) {
            return "网络连接失败，请检查网络设置";
        }
        if (CODE_PARSE_ERROR.equals(msgCode)) {
            return "数据解析失败，请稍后再试";
        }
        // For example, the code "500" built by NetMethods.execute lands here.
        return "服务异常，请稍后再试";
    }
}
