/*
 * A serializable holder for one configured entry, where value is the only field with a setter, so
 * the URL can be rewritten while key and extraInfo stay as loaded.
 */
package cn.com.talvonia.servyouzhuhai.comon.operations.bean;

import java.io.Serializable;

/**
 * One configured web entry: key, URL value and how it opens.
 */
public class VATDeclareContentBean implements Serializable {
    private String key;
    private String value;
    /**
     * Null unless the loaded data sets it.
     */
    private VATDeclareExtraBean extraInfo;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public VATDeclareExtraBean getExtraInfo() {
        return extraInfo;
    }
}
