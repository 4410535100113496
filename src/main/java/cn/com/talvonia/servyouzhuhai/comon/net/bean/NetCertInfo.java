/*
 * Adds body, an array of ConfirmCertInfo, to NetCertBase's success flag and message. An empty
 * array is not rejected here.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo;

/**
 * Reply with the real-name record found for a certificate: {"success", "message", "body":[ConfirmCertInfo]}.
 */
public class NetCertInfo extends NetCertBase {
    public ConfirmCertInfo[] body;
}
