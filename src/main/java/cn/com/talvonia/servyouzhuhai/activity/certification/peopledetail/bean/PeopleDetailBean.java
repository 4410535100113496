package cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.bean;

import java.io.Serializable;

/**
 * A person's identity as read for real-name certification: name, document number and type, validity end,
 * birth date, sex and mobile; countryCode for foreign documents.
 */
public class PeopleDetailBean implements Serializable {
    public String xm;
    public String zjhm;
    public String zjlx;
    public String zjyxqz;
    public String csrq;
    public String xb;
    public String sjhm;
    public String countryCode;

    public PeopleDetailBean(String xm, String zjhm, String zjlx, String zjyxqz, String csrq, String xb, String sjhm) {
        this.xm = xm;
        this.zjhm = zjhm;
        this.zjlx = zjlx;
        this.zjyxqz = zjyxqz;
        this.csrq = csrq;
        this.xb = xb;
        this.sjhm = sjhm;
    }
}
