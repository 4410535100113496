/*
 * Gson target for the business-token check reply, which carries only a code and a message.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resp;

/**
 * Reply to the business-token check (checkbustoken).
 */
public class IDInfoCheckResp {
    /**
     * A missing retCode leaves this at 0.
     */
    private int retCode;
    private String retMessage;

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
}
