package cn.com.talvonia.servyouzhuhai.activity.certification.bean;

import java.io.Serializable;

/**
 * The server's confirmation of a passed CTID check (the first body element of the result reply).
 */
public class CertCTIDResultBean implements Serializable {
}
