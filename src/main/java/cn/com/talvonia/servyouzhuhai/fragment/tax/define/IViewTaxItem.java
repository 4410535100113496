package cn.com.talvonia.servyouzhuhai.fragment.tax.define;

import com.app.baseframework.base.mvp.define.IViewBase;

/**
 * View side of one tax page (company or personal).
 */
public interface IViewTaxItem extends IViewBase {
    /**
     * 已实名认证时显示认证信息
     */
    void onCertConfirmed(String name, String id);
}
