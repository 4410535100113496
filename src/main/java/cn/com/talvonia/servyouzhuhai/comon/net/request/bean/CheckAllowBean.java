/*
 * Reply of RequestCheckAllow. isAllow is true only for exactly "Y", so null, "y" or "N" all mean
 * not allowed.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request.bean;

/**
 * Reply of the allow check before a user-name login: whether the account may log in here, and if
 * not, why and where to read more.
 */
public class CheckAllowBean {
    public String allow;
    public String msg;
    public String url;

    public boolean isAllow() {
        return "Y".equals(allow);
    }
}
