/*
 * A serializable carrier of three strings per entry, read and filled field by field, with no
 * accessors or checks.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import java.io.Serializable;

/**
 * One invoice summary to sign: zy (summary) in, certSn and qm (signature) out.
 */
public class InvoiceCertSignInfoBean implements Serializable {
    public String zy;
    public String certSn;
    public String qm;
}
