/*
 * Adds body, an array of AliCertURLBean, to NetCertBase's success flag and message. The array's
 * length is left to the reader.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertURLBean;

/**
 * Reply with the Alipay (Zhima) certification page: {"success", "message", "body":[AliCertURLBean]}.
 */
public class NetAliCertURL extends NetCertBase {
    public AliCertURLBean[] body;
}
