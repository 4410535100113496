package cn.com.talvonia.servyouzhuhai.comon.net.request.bean;

import java.io.Serializable;

/**
 * Whether the account may log in on this app; when not, msg says why and url where to go.
 */
public class CheckAllowBean implements Serializable {
    private boolean allow;
    public String msg;
    public String url;

    public boolean isAllow() {
        return allow;
    }
}
