package cn.com.talvonia.servyouzhuhai.activity.modifyaddress.define;

import com.app.baseframework.base.mvp.define.IViewBase;

/**
 * The 联系地址 editing screen.
 */
public interface IViewModifyAddress extends IViewBase {

    void onInitData(String address);
}
