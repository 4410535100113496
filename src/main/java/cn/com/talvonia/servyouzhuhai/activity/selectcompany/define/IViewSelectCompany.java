/*
 * Declares what the select-company screen shows: an initial list in forced or plain selection,
 * list refreshes, a failure dialog with the given message, and whether the authorization menu is
 * enabled.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectcompany.define;

import java.util.List;

import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.app.baseframework.base.mvp.define.IViewBase;

/**
 * 选择绑定企业界面
 */
public interface IViewSelectCompany extends IViewBase {

    void onInitForceSelect(List<TaxCompanyBean> list);

    void onInitSelect(List<TaxCompanyBean> list);

    void onRefreshCompanyList(List<TaxCompanyBean> list);

    void showFailureDialog(String message);

    void onSetMenuAuthorizeEnabled(boolean enabled);
}
