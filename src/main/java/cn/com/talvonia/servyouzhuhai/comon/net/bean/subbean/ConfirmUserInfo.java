/*
 * Result of RequestUserInfoByCardNum, built from the reply body's first element. yhid and yhm are
 * plain strings.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean;

import java.io.Serializable;

/**
 * The user a certificate number is bound to: user id and user name.
 */
public class ConfirmUserInfo implements Serializable {
    public String yhid;
    public String yhm;
}
