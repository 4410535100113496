/*
 * View contract for the mobile screens: it shows the old number and runs one countdown per code
 * type.
 */
package cn.com.talvonia.servyouzhuhai.activity.modifymobile.define;

import com.app.baseframework.base.mvp.define.IViewBase;

/**
 * The mobile-number screens.
 */
public interface IViewModifyMobile extends IViewBase {

    void onRefreshMobile(String mobile);

    void startCounting(String codeType);

    void finishCounting(String codeType);

    void onMenuClick(String menu);
}
