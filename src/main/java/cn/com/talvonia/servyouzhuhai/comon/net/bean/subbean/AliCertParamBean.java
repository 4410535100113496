/*
 * Element type of NetAliCertConfirm's body array. It holds bizNo as a plain string.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean;

import java.io.Serializable;

/**
 * The Alipay (Zhima) certification order: its business number.
 */
public class AliCertParamBean implements Serializable {
    public String bizNo;
}
