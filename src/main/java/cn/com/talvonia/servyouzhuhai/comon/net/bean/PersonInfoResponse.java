/*
 * Adds ssoLoginInfo to NetCertBase's success flag and message. The nested SsoLoginInfo carries
 * yhxx, tcg and nsrs, the same kinds of values as LoginInfoResponse but without smzxx.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import cn.com.talvonia.servyouzhuhai.comon.user.bean.PersonRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import java.io.Serializable;
import java.util.List;

/**
 * The decrypted person-info reply of a logged-in session.
 */
public class PersonInfoResponse extends NetCertBase {
    public SsoLoginInfo ssoLoginInfo;

    public static class SsoLoginInfo implements Serializable {
        public PersonRole yhxx;
        public String tcg;
        public List<TaxCompanyBean> nsrs;
    }
}
