/*
 * Declares what the select-identity screen shows: the company list in forced selection, where an
 * IRole also arrives, or in plain selection, list refreshes, the user-info fill dialog, failure
 * dialogs and the authorization menu state.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectidentity.define;

import java.util.List;

import cn.com.talvonia.servyouzhuhai.comon.user.bean.IRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.app.baseframework.base.mvp.define.IViewBase;

/**
 * 选择办税身份界面
 */
public interface IViewSelectIdentity extends IViewBase {

    void onInitForceSelect(List<TaxCompanyBean> list, IRole role);

    void onInitSelect(List<TaxCompanyBean> list);

    void onRefreshCompanyList(List<TaxCompanyBean> list);

    void showUserInfoFillDialog();

    void showFailureDialog(String message);

    void onSetMenuAuthorizeEnabled(boolean enabled);
}
