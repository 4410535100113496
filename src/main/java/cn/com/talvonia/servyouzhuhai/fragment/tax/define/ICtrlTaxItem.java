package cn.com.talvonia.servyouzhuhai.fragment.tax.define;

import com.app.baseframework.base.mvp.define.ICtrlBase;

/**
 * Controller side of one tax page (company or personal).
 */
public interface ICtrlTaxItem extends ICtrlBase {
    /**
     * 查询是否已实名认证
     */
    void requestCertConfirm();

    /**
     * 查询实名证件有效期
     */
    void requestDateValidity();
}
