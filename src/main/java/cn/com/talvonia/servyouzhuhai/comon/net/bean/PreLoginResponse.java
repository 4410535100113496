/*
 * Describes one element of the pre-login reply: two status strings plus two nested records. Each
 * record is its own Serializable class, so the whole object tree can be serialized together.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import java.io.Serializable;

/**
 * One element of the decrypted pre-login reply body.
 */
public class PreLoginResponse implements Serializable {
    /**
     * loginResCode and loginResMsg stay strings. Nothing in this class interprets their values, so
     * comparing codes is left to the reader.
     */
    public String loginResCode;
    public String loginResMsg;
    public YhYhxx yhYhxx;
    public YhSmzcj yhSmzcj;

    /** the account's user record */
    public static class YhYhxx implements Serializable {
        public String yhm;
        public String xm;
        public String zjhm;
        public String sjh;
        public String zjlxDm;
    }

    /** the account's real-name record */
    public static class YhSmzcj implements Serializable {
        public String xm;
        public String zjhm;
        public String sjhm;
        public String zjlx;
        public String zjyxqz;
        public String csrq;
        public String xb;
    }
}
