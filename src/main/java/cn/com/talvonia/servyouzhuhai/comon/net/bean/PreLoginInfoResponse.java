/*
 * Plain public-field holder for a pre-login person's details. sjhm and sjh both hold a reserved
 * phone number, alongside mobile.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

/**
 * 预登录基本信息
 */
public class PreLoginInfoResponse extends NetHallHttpParser {

    public String xm;
    public String csrq;
    public String zjlxDm;
    public String zjlx;
    public String zjhm;
    public String zjyxqz;
    public String yhm;
    public String sjhm;//预留手机号码
    public String xb;
    public String mobile;
    public String sjh;//预留手机号
}
