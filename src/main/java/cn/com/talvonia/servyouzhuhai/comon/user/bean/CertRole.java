/*
 * A serializable holder of the real-name fields, with plain getters and setters and no checks. Any
 * field may be null. UserUtil reads zjlx, zjyxqz and csrq from it and applies its own fallbacks
 * for null or empty values.
 */
package cn.com.talvonia.servyouzhuhai.comon.user.bean;

import java.io.Serializable;

/**
 * The certified person's real-name record (kept by LocalStorageUtil.setCertRole).
 */
public class CertRole implements Serializable {
    private String xm;
    private String zjhm;
    /**
     * getZJLXdm treats null or empty as "201".
     */
    private String zjlx;
    private String xb;
    /**
     * getCsrq turns null into "".
     */
    private String csrq;
    private String sjhm;
    /**
     * getZjyxqz turns null into "".
     */
    private String zjyxqz;

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getZjhm() {
        return zjhm;
    }

    public void setZjhm(String zjhm) {
        this.zjhm = zjhm;
    }

    public String getZjlx() {
        return zjlx;
    }

    public void setZjlx(String zjlx) {
        this.zjlx = zjlx;
    }

    public String getXb() {
        return xb;
    }

    public void setXb(String xb) {
        this.xb = xb;
    }

    public String getCsrq() {
        return csrq;
    }

    public void setCsrq(String csrq) {
        this.csrq = csrq;
    }

    public String getSjhm() {
        return sjhm;
    }

    public void setSjhm(String sjhm) {
        this.sjhm = sjhm;
    }

    public String getZjyxqz() {
        return zjyxqz;
    }

    public void setZjyxqz(String zjyxqz) {
        this.zjyxqz = zjyxqz;
    }
}
