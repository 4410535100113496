package cn.com.talvonia.servyouzhuhai.comon.net.request.bean;

import java.io.Serializable;

/**
 * One real-name record bound to a mobile number (name, document type and number).
 */
public class RealNameInfoBean implements Serializable {
    public String xm;
    public String zjlx;
    public String zjhm;
    public String sjhm;
}
