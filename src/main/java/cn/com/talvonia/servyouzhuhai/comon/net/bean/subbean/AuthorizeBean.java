/*
 * Element type of AuthorizeInfoResponse's body list. nsrmc, shxydm and sqzt are kept as plain
 * strings.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean;

import java.io.Serializable;

/**
 * One authorisation of the user by a company.
 */
public class AuthorizeBean implements Serializable {
    public String nsrmc;
    public String shxydm;
    public String sqzt;
}
