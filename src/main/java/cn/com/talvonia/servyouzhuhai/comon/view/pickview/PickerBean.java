/*
 * One string serves as both the mapping code and the info, so PickerWindow's text match finds a
 * bean by that string.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.pickview;

/**
 * A picker choice whose code is its text (e.g. the sex choices "男"/"女").
 */
public class PickerBean implements IDataMapping {

    private final String info;

    public PickerBean(String info) {
        this.info = info;
    }

    @Override
    public String getMappingCode() {
        return info;
    }

    @Override
    public String getMappingInfo() {
        return info;
    }
}
