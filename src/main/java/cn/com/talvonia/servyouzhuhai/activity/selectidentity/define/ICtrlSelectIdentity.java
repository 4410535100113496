/*
 * Declares the select-identity controller: selecting or unbinding a company, checking the user by
 * id number, opening and querying authorization, and closing the screen. ModelSelectIdentityImp
 * reports outcomes through its success and failure pairs. The user check reports an int result,
 * and the ETaxDoc check passes one ETaxDocParserBean.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectidentity.define;

import java.util.List;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeBean;
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.ETaxDocParserBean;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.app.baseframework.base.mvp.define.ICtrlBase;

/**
 * 选择办税身份的控制层：界面的操作与 Model 的回调
 */
public interface ICtrlSelectIdentity extends ICtrlBase {

    void requestSelectCompany(TaxCompanyBean company);

    void requestCheckUser(String idNumber);

    void successCheckUser(int result);

    void checkUserFailure(String error);

    void selectSuccess();

    void selectFailure(String error);

    void checkCompanyETaxDocSuccess(ETaxDocParserBean bean);

    void checkCompanyETaxDocFailure(String error);

    void requestDeleteCompany(TaxCompanyBean company);

    void deleteSuccess();

    void deleteFailure(String error);

    void openAuthorizeActivity();

    void requestQueryAuthorize();

    void iQueryAuthorizeSuccess(List<AuthorizeBean> list);

    void iQueryAuthorizeFailure(String error);

    void finishActivity();
}
