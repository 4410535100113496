/*
 * Adds body, an array of AliCertResultBean, to NetCertBase's success flag and message. The array's
 * length is never checked here.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertResultBean;

/**
 * Reply with the Alipay (Zhima) certification result: {"success", "message", "body":[AliCertResultBean]}.
 */
public class NetAliResult extends NetCertBase {
    public AliCertResultBean[] body;
}
