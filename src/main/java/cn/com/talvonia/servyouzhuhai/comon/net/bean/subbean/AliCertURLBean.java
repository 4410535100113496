/*
 * Element type of NetAliCertURL's body array. invokeUrl is kept as an unchecked string.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean;

import java.io.Serializable;

/**
 * The page that runs the Alipay (Zhima) certification.
 */
public class AliCertURLBean implements Serializable {
    public String invokeUrl;
}
