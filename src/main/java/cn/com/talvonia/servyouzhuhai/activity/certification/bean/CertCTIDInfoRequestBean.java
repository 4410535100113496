package cn.com.talvonia.servyouzhuhai.activity.certification.bean;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetCertBase;

/**
 * Reply with the CTID check order of a person: {"success", "message", "body":[CertCTIDInfoBean]}.
 */
public class CertCTIDInfoRequestBean extends NetCertBase {
    public CertCTIDInfoBean[] body;
}
