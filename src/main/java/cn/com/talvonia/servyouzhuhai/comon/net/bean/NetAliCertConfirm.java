/*
 * Adds body, an array of AliCertParamBean, to NetCertBase's success flag and message. Nothing here
 * checks the array's length.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertParamBean;

/**
 * Reply with the Alipay (Zhima) certification order: {"success", "message", "body":[AliCertParamBean]}.
 */
public class NetAliCertConfirm extends NetCertBase {
    public AliCertParamBean[] body;
}
