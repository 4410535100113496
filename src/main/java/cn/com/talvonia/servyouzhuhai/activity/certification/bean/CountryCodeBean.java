package cn.com.talvonia.servyouzhuhai.activity.certification.bean;

import cn.com.talvonia.servyouzhuhai.comon.view.pickview.IDataMapping;

/**
 * A country or region of a certificate holder: its code (gjdq) and its name.
 */
public class CountryCodeBean implements IDataMapping {

    private final String code;
    private final String name;

    public CountryCodeBean(String code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public String getMappingCode() {
        return code;
    }

    @Override
    public String getMappingInfo() {
        return name;
    }
}
