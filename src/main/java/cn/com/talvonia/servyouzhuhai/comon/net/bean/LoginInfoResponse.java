/*
 * RequestLogin and RequestChangePerson build this from the first element of the decrypted reply's
 * body array. Any field missing there stays null, since nothing here sets a default.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import cn.com.talvonia.servyouzhuhai.comon.user.bean.CertRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.PersonRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import java.io.Serializable;
import java.util.List;

/**
 * The parsed login reply: user, real-name record, bound companies and the login token.
 */
public class LoginInfoResponse implements Serializable {
    public PersonRole yhxx;
    public CertRole smzxx;
    public List<TaxCompanyBean> nsrs;
    public String tcg;
}
