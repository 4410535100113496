/*
 * Checks whether the device ID the server holds for the logged-in user matches this device's ID,
 * and forces re-authentication when it does not. onStart fires the query request with this object
 * as listener, and onSuccess compares the two IDs. A mismatch shows the dialog, while every other
 * outcome is routed through onFailure and ends with onFinish(true). The dialog is built once on
 * first use and reused by later onShowDialog calls, and onDismissDialog hides it. Its single
 * button logs the user out and ends with onFinish(false).
 */
package cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor

import android.app.Activity

import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity
import cn.com.talvonia.servyouzhuhai.comon.dialog.define.IDialogInterceptor
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestQueryDeviceId
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestUpdateDeviceId
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.DeviceIdBean
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog

import com.app.baseframework.base.BaseApplication
import com.app.baseframework.util.DeviceIDUtil
import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.app.baseframework.util.activityswitch.SwitchController

class DialogInterceptorQueryDeviceId : IDialogInterceptor, RequestBase.OnResponseListener {

    val activity: Activity

    private var dialog: TalvoniaAlertDialog? = null


    constructor(activity: Activity) {
        this.activity = activity
    }


    override fun getInterceptorID(): String {
        return javaClass.name
    }


    override fun isNeedLogin(): Boolean {
        return true
    }

    /**
     * The tag "QUERY_DEVICE_ID" is handed back to onSuccess and onFailure, although onSuccess here
     * never checks it.
     */
    override fun onStart() {
        RequestQueryDeviceId("QUERY_DEVICE_ID")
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
        // The response is cast to a DeviceIdBean. When its device_id is empty, the current
        // username is sent in an update request with no listener, and that request is skipped if
        // the username is null; the interceptor still finishes through the else branch below.
        var databean = o as DeviceIdBean
        if (StringUtil.isEmpty(databean.device_id)){
            var username = UserInfoManager.getInstance().username
            username?.let { RequestUpdateDeviceId("UPDATE_DEVICE_ID", it).startRequest() }
        }
        if (StringUtil.isNotEmpty(databean.device_id)){
            //非空校验已完成

            if (!StringUtil.equals(databean.device_id, DeviceIDUtil.getDeviceID(BaseApplication.app))){
                //弹框
                onShowDialog()
            } else {
                onFailure(tag, null)
            }

        }else {
            onFailure(tag, null)
        }
    }

    override fun onFailure(tag: String?, o: Any?) {
        onFinish(true)
    }

    override fun onShowDialog() {
        // While the activity is finishing, nothing is shown, and onFinish is not called either.
        if (!activity.isFinishing) {
            if (dialog == null) {
                dialog = TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_CONFIRM_NO_CANCEL)
                        .setContent("系统检测到您已更换使用的移动设备，请重新认证后使用")
                        .setConfrimText("去认证")
                        .setNoCancelable()
                        .setNoCanceledOnTouchOutside()
                        .setOnTalvoniaDialogClickListener(object : TalvoniaAlertDialog.OnTalvoniaDialogClick {
                            override fun onClickPositive() {
                                // Opens the login screen, then clears the login state, then ends
                                // with onFinish(false), unlike the true passed on every path that
                                // shows no dialog.
                                SwitchController.switchActivity(AcSwitchBean.obtain()
                                        .addContext(activity)
                                        .addActivity(LoginActivity::class.java))
                                UserInfoManager.getInstance().onLogout()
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
