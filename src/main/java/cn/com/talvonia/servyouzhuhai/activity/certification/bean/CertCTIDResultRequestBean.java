package cn.com.talvonia.servyouzhuhai.activity.certification.bean;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetCertBase;

/**
 * Reply with the CTID check result: {"success", "message", "body":[CertCTIDResultBean]}.
 */
public class CertCTIDResultRequestBean extends NetCertBase {
    public CertCTIDResultBean[] body;
}
