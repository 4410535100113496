/*
 * Reply bean for the scan-login lookup; it adds only the body list to the fields it inherits from
 * NetCertBase.
 */
package cn.com.talvonia.servyouzhuhai.comon.interceptor.bean;

import java.util.List;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetCertBase;

/**
 * Reply with the e-tax login a scanned code waits on: {"success", "message", "body":[ScanUserInfoBean]}.
 */
public class ScanRequestBean extends NetCertBase {
    public List<ScanUserInfoBean> body;
}
