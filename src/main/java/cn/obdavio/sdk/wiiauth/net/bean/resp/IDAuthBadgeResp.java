/*
 * Gson target for the portrait auth reply: a code, a message and a result string.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resp;

/**
 * Reply to the portrait auth (idauthbadge).
 */
public class IDAuthBadgeResp {
    /**
     * A missing retCode leaves this at 0.
     */
    private int retCode;
    private String retMessage;
    private String resStr;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public String getResStr() {
        return resStr;
    }

    public void setResStr(String resStr) {
        this.resStr = resStr;
    }
}
