/*
 * Stores the controller passed to its constructor in a final field and has no other state or
 * methods.
 */
package cn.com.talvonia.servyouzhuhai.fragment.tax.imps;

import cn.com.talvonia.servyouzhuhai.fragment.tax.define.ICtrlTaxItem;

/**
 * Model of one tax page; its requests go through the Request* classes, so it holds only the controller.
 */
public class ModelTaxItem {
    private final ICtrlTaxItem mCtrl;

    public ModelTaxItem(ICtrlTaxItem mCtrl) {
        this.mCtrl = mCtrl;
    }
}
