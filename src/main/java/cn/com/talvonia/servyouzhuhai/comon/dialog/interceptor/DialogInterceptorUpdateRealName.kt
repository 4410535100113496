/*
 * Asks the server whether the user's real-name information needs updating and, if it does, shows a
 * non-cancelable dialog offering an update or a logout. onStart sends a tagged check request with
 * this object as listener. onSuccess accepts only that tag and the flag "Y"; every other outcome
 * falls to onFailure, which ends with onFinish(true). The dialog is created on the first
 * onShowDialog and reused afterwards, and each of its two buttons switches screens and then ends
 * with onFinish(false). onDismissDialog hides the dialog only if it is showing.
 */
package cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor

import android.app.Activity

import cn.com.talvonia.servyouzhuhai.activity.certification.update.imps.CertUpdateActivity
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity
import cn.com.talvonia.servyouzhuhai.comon.dialog.define.IDialogInterceptor
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestCheckRealName
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.CheckRealNameBean
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog

import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.app.baseframework.util.activityswitch.SwitchController

import org.simple.eventbus.EventBus

class DialogInterceptorUpdateRealName : IDialogInterceptor, RequestBase.OnResponseListener {

    val activity: Activity
    private var dialog: TalvoniaAlertDialog? = null


    constructor(activity: Activity) {
        this.activity = activity
    }

    /**
     * Returns the runtime class name, so each interceptor class reports a distinct ID.
     */
    override fun getInterceptorID(): String {
        return this.javaClass.name
    }

    override fun isNeedLogin(): Boolean {
        return true
    }

    override fun onStart() {
        RequestCheckRealName("CHECK_REAL_NAME_INFO")
                .setOnResponseListener(this)
                .startRequest()
    }

    override fun onDismissDialog() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onSuccess(tag: String?, o: Any) {
        // A response carrying any other tag is treated as a failure rather than parsed, since the
        // cast below assumes a CheckRealNameBean.
        if (StringUtil.equals(tag, "CHECK_REAL_NAME_INFO")) {
            val realName: CheckRealNameBean = o as CheckRealNameBean
            // Only the exact flag "Y" triggers the dialog; for example, "N" or an empty flag ends
            // through onFailure.
            if (StringUtil.equals(realName.flag, "Y")) {
                onShowDialog()
            } else {
                onFailure(tag, null)
            }

        } else {
            onFailure(tag, null)
        }

    }

    override fun onFailure(tag: String?, o: Any?) {
        onFinish(true)
    }


    override fun onShowDialog() {
        if (!activity.isFinishing) {
            // Building the dialog only once keeps its content and listeners from being set again
            // on repeated calls, and the isShowing check below prevents a second show.
            if (dialog == null) {
                dialog = TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                        .setContent("尊敬的纳税人，您的实名信息已长时间未更新，请输入您的证件号码及目前正在使用的手机号码进行实名信息更新，感谢您的配合，谢谢。")
                        .setConfrimText("去更新")
                        .setCancelText("退出登录")
                        .setNoCancelable()
                        .setNoCanceledOnTouchOutside()
                        .setOnTalvoniaDialogClickListener(object : TalvoniaAlertDialog.OnTalvoniaDialogClick {
                            override fun onClickPositive() {
                                // The update path keeps the user logged in and only opens the
                                // certificate update screen.
                                SwitchController.switchActivity(AcSwitchBean.obtain()
                                        .addContext(activity)
                                        .addActivity(CertUpdateActivity::class.java))
                                onFinish(false)
                            }
                        })
                        .setOnTalvoniaDialogCancelClickListener(object : TalvoniaAlertDialog.OnTalvoniaDialogCancelClick {
                            override fun onClickNegtive() {
                                // Logout clears the session first, then posts an empty string
                                // under the tag "REFRESH_MENU_FRAGMENT" for subscribers of that
                                // tag, and finally opens the login screen.
                                UserInfoManager.getInstance().onLogout()
                                EventBus.getDefault().post("", "REFRESH_MENU_FRAGMENT")
                                SwitchController.switchActivity(AcSwitchBean.obtain()
                                        .addContext(activity)
                                        .addActivity(LoginActivity::class.java))
                                onFinish(false)
                            }

                        })
            }

            dialog?.let {
                if (!it.isShowing) {
                    it.show()
                }
            }
        }

    }

}
