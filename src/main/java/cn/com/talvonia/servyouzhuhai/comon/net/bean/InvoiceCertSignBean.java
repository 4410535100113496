/*
 * Holds two lists of InvoiceCertSignInfoBean for one signing batch. zyxxlb is a public field,
 * while xtqmxxlb is reached only through its getter and setter.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One invoice batch waiting for signatures (zyxxlb) and the signed entries (xtqmxxlb).
 */
public class InvoiceCertSignBean implements Serializable {
    public List<InvoiceCertSignInfoBean> zyxxlb;
    private List<InvoiceCertSignInfoBean> xtqmxxlb;

    public List<InvoiceCertSignInfoBean> getXtqmxxlb() {
        return xtqmxxlb;
    }

    public void setXtqmxxlb(List<InvoiceCertSignInfoBean> xtqmxxlb) {
        this.xtqmxxlb = xtqmxxlb;
    }
}
