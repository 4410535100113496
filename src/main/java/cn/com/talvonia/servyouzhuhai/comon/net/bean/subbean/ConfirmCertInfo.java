/*
 * Element type of NetCertInfo's body array and of the list that RequestRealNameInfo returns. It
 * holds fourteen public strings, none of them parsed or checked.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean;

import java.io.Serializable;

/**
 * A real-name record.
 */
public class ConfirmCertInfo implements Serializable {
    public String yhid;
    public String xm;
    public String sjhm;
    public String yzm;
    public String smxxid;
    public String zjlx;
    public String zjhm;
    public String zjyxqz;
    public String xb;
    public String csrq;
    public String gjdq;
    public String yhkh;
    public String rzjgid;
    public String orderId;
}
