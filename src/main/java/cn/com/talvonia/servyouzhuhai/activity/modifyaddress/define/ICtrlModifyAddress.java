package cn.com.talvonia.servyouzhuhai.activity.modifyaddress.define;

import com.app.baseframework.base.mvp.define.ICtrlBase;

/**
 * Controller of the 联系地址 editing screen: the current value from the start extras, and the change sent to the server.
 */
public interface ICtrlModifyAddress extends ICtrlBase {

    void requestModify(String address);
}
