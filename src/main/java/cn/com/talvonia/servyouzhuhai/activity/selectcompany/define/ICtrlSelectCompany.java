/*
 * Declares the select-company controller. Each request method has a matching success method and a
 * failure method that takes the error text, e.g. requestDeleteCompany with deleteSuccess and
 * deleteFailure. openAuthorizeActivity and finishActivity have no such pair.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectcompany.define;

import java.util.List;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeBean;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.app.baseframework.base.mvp.define.ICtrlBase;

/**
 * 选择绑定企业的控制层：界面的操作与 Model 的回调
 */
public interface ICtrlSelectCompany extends ICtrlBase {

    void requestSelectCompany(TaxCompanyBean company);

    void requestDeleteCompany(TaxCompanyBean company);

    void openAuthorizeActivity();

    void finishActivity();

    void selectSuccess();

    void selectFailure(String error);

    void deleteSuccess();

    void deleteFailure(String error);

    void requestQueryAuthorize();

    void iQueryAuthorizeSuccess(List<AuthorizeBean> list);

    void iQueryAuthorizeFailure(String error);

    void requestQueryCompanyList();

    void iQueryCompanyListSuccess(List<TaxCompanyBean> list);

    void iQueryCompanyListFailure(String error);
}
