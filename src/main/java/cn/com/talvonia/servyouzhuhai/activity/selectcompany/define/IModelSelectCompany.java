/*
 * Declares the four select-company network calls; the caller supplies every identifier, including
 * the user id for deleting and for authorization and list queries.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectcompany.define;

import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

/**
 * 选择绑定企业的网络请求
 */
public interface IModelSelectCompany {

    void requestSelectedCompany(String qybdid, String tcg);

    void requestDeleteCompany(TaxCompanyBean company, String userId);

    void requestQueryAuthorize(String cardId, String name, String userId);

    void requestQueryCompanyList(String userId);
}
