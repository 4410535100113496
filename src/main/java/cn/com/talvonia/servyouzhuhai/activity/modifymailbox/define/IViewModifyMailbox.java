/*
 * View side of the mailbox screen, which receives the current address and may get null.
 */
package cn.com.talvonia.servyouzhuhai.activity.modifymailbox.define;

import com.app.baseframework.base.mvp.define.IViewBase;

/**
 * The 邮箱地址 editing screen.
 */
public interface IViewModifyMailbox extends IViewBase {

    void onInitData(String mailbox);
}
