/*
 * Declares the select-identity network calls; ModelSelectIdentityImp sends each one under its own
 * tag and answers through ICtrlSelectIdentity.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectidentity.define;

import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

/**
 * 选择办税身份的网络请求
 */
public interface IModelSelectIdentity {

    void requestSelectedCompany(String qybdid, String tcg);

    void requestCheckUser(String idNumber);

    void requestCheckETaxDoc(String ruleLt);

    void requestDeleteCompany(TaxCompanyBean company, String userId);

    void requestQueryAuthorize(String cardId, String name, String userId);
}
