/*
 * The three request methods start queries. onNumSuccess takes an AuthorizeNumBean, and
 * onAuthorizeNumFailure takes a reason string.
 */
package cn.com.talvonia.servyouzhuhai.fragment.my.define;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeNumBean;

import com.app.baseframework.base.mvp.define.ICtrlBase;

/**
 * Controller side of the "My" page.
 */
public interface ICtrlMy extends ICtrlBase {
    /**
     * 查询是否已实名认证
     */
    void requestCertConfirm();

    /**
     * 查询实名证件有效期
     */
    void requestDateValidity();

    /**
     * 查询授权管理和企业绑定的待办数
     * @param lt 登录票据参数
     */
    void requestAuthorizeNum(String lt);

    void onNumSuccess(AuthorizeNumBean numBean);

    void onAuthorizeNumFailure(String reason);
}
