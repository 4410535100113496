/*
 * Three read-only strings, each with a getter and no setter. Both counts arrive as text, so a
 * caller turns size and qybdSize into numbers itself.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean;

import java.io.Serializable;

/**
 * Pending authorisation and company-binding counts, with the competent tax office code.
 */
public class AuthorizeNumBean implements Serializable {
    private String size;
    private String qybdSize;
    private String zgswjgDm;

    public String getSize() {
        return size;
    }

    public String getQybdSize() {
        return qybdSize;
    }

    public String getZgswjgDm() {
        return zgswjgDm;
    }
}
