/*
 * Controller contract through which the mailbox editing screen submits the edited address.
 */
package cn.com.talvonia.servyouzhuhai.activity.modifymailbox.define;

import com.app.baseframework.base.mvp.define.ICtrlBase;

/**
 * Controller of the 邮箱地址 editing screen: the current value from the start extras, and the change sent to the server.
 */
public interface ICtrlModifyMailbox extends ICtrlBase {

    void requestModify(String mailbox);
}
