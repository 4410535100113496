/*
 * Element type of NetAliResult's body array. Every field, the flags included, is a plain String,
 * with no parsing or defaults.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean;

import java.io.Serializable;

/**
 * The Alipay (Zhima) certification result: passed ("true"/"false"), the reasons of a failure, whether to go on
 * with the face SDK (toSdk "Y") and the order number.
 */
public class AliCertResultBean implements Serializable {
    public String passed;
    public String failed_reason;
    public String failed_reason_zmh;
    public String toSdk;
    public String biz_no;
}
