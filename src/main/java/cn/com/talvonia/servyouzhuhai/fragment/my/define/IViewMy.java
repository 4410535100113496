package cn.com.talvonia.servyouzhuhai.fragment.my.define;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeNumBean;

import com.app.baseframework.base.mvp.define.IViewBase;

/**
 * View side of the "My" page.
 */
public interface IViewMy extends IViewBase {
    /**
     * 已实名认证时显示认证信息
     */
    void onCertConfirmed(String name, String id);

    /**
     * 授权管理和企业绑定的红点数，null 时隐藏
     */
    void postRedSize(AuthorizeNumBean numBean);
}
