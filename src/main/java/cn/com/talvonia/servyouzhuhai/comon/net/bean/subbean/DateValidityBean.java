/*
 * Result type of RequestDataValidity. Its fields are private with getters only, and both dates are
 * kept as unparsed strings, so their format is whatever the reply sends.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean;

import java.io.Serializable;

/**
 * Certificate validity: yxbz ("N" = not valid), expiry date and birth date.
 */
public class DateValidityBean implements Serializable {
    private String yxbz;
    private String zjyxqz;
    private String csrq;

    public String getYxbz() {
        return yxbz;
    }

    public String getZjyxqz() {
        return zjyxqz;
    }

    public String getCsrq() {
        return csrq;
    }
}
