/*
 * RequestQueryCompanyList expects this as its already parsed result, and hands body to its
 * listener when isSuccess is true.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import java.util.List;

/**
 * Reply listing the companies bound to the user.
 */
public class NetBindCompany extends NetCertBase {
    public List<TaxCompanyBean> body;
}
