/*
 * Runs one dialog-interceptor step that checks whether the user's certificate is invalid or past
 * its validity date. onStart sends the request only for a logged-in user with role type 2 and a
 * non-null role; otherwise it ends the step at once with onFinish(true). onSuccess saves both
 * checks to UserInfoManager and shows the dialog if either one holds. onShowDialog reads that
 * saved state back to choose its message, so the save must come before the show.
 */
package cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor

import android.app.Activity

import cn.com.talvonia.servyouzhuhai.comon.dialog.define.IDialogInterceptor
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.DateValidityBean
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestDataValidity
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.tools.DateCompareUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.DateValidityDialog

import com.app.baseframework.util.StringUtil
import com.example.servyouappzhuhai.R

/**
 * DialogInterceptorDateValidity - date validity
 */

class DialogInterceptorDateValidity(val activity: Activity) : IDialogInterceptor(), RequestBase.OnResponseListener {

    /**
     * Set by onSuccess and read by onShowDialog for the zjyxqz and csrq values passed to the
     * dialog.
     */
    private var dateValidityBean: DateValidityBean? = null


    private var dialog: DateValidityDialog? = null

    override fun getInterceptorID(): String {

        return javaClass.name
    }

    override fun onStart() {
        if (UserInfoManager.getInstance().onGetLoginStatus() && UserInfoManager.getInstance().onGetRoleType() == 2 && UserInfoManager.getInstance().onGetRole() != null) {
            RequestDataValidity("DATE_VALIDITY").setOnResponseListener(this).startRequest()
        } else {
            onFinish(true)
        }
    }

    override fun onDismissDialog() {
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.dismiss()
        }
    }

    override fun isNeedLogin(): Boolean {
        return true
    }

    override fun onSuccess(tag: String?, result: Any) {

        if (StringUtil.equals(tag, "DATE_VALIDITY")) {
            dateValidityBean = result as DateValidityBean
            if (dateValidityBean != null) {
                // Saves two flags: whether yxbz equals "N", and whether DateCompareUtil finds
                // zjyxqz expired.
                UserInfoManager.getInstance().onSaveDateValitity(StringUtil.equals(dateValidityBean!!.yxbz, "N"), DateCompareUtil.isExpired(dateValidityBean!!.zjyxqz))
                if (StringUtil.equals(dateValidityBean!!.yxbz, "N") || DateCompareUtil.isExpired(dateValidityBean!!.zjyxqz)) {
                    onShowDialog()
                    return
                }
            }
        }
        onFailure(tag, null)
    }

    override fun onFailure(tag: String?, message: Any?) {
        onFinish(true)
    }

    override fun onShowDialog() {
        if (!activity.isFinishing) {
            if (dialog == null) {
                var msg = ""
                // The message depends on what UserInfoManager reports after the save above; any
                // value other than 1 or 2 leaves it empty. The dialog is built only once, so later
                // calls keep the first message.
                if (UserInfoManager.getInstance().onGetDateValitity() == 1) {
                    msg = activity.getString(R.string.warning_confirm_cert_invalid)
                } else if (UserInfoManager.getInstance().onGetDateValitity() == 2) {
                    msg = activity.getString(R.string.warning_confirm_cert_overdue)
                }
                // The dialog receives the base class's mIDialogInterceptorListener, and this class
                // calls no onFinish itself on this path.
                dialog = DateValidityDialog(activity, msg, dateValidityBean?.zjyxqz, dateValidityBean?.csrq)
                        .setIDialogInterceptorListener(mIDialogInterceptorListener)
            }
            if (dialog != null && !dialog!!.isShowing()) {
                dialog!!.show()
            }
        }
    }
}
