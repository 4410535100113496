/*
 * Authorisation reply: NetCertBase's success flag and message, plus body, a list of AuthorizeBean
 * entries.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeBean;

import java.util.List;

/**
 * Reply listing the user's authorisations.
 */
public class AuthorizeInfoResponse extends NetCertBase {
    public List<AuthorizeBean> body;
}
