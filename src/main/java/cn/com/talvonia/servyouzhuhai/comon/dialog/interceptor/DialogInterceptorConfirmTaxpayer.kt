/*
 * Runs one step of a dialog-interceptor chain that asks the server whether the taxpayer must
 * confirm registration details. onStart sends a request tagged CONFIRM_TAXPAYER. onSuccess shows a
 * two-button alert only when the response's needConfirm is "Y"; any other response or a failed
 * request ends the step through onFinish(true). The alert is built once and reused. Its positive
 * button opens the confirmation web page and ends with onFinish(false), while the negative button,
 * or a positive tap that cannot open the page, ends with onFinish(true).
 */
package cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor

import android.app.Activity
import android.os.Bundle

import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue
import cn.com.talvonia.servyouzhuhai.comon.dialog.define.IDialogInterceptor
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestConfirmTaxpayer
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.ConfirmTaxpayerBean
import cn.com.talvonia.servyouzhuhai.comon.tools.UrlUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog

import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.app.baseframework.util.activityswitch.SwitchController
import com.example.servyouappzhuhai.R

/**
 * DialogInterceptorConfirmTaxpayer - confirm Taxpayer
 */

class DialogInterceptorConfirmTaxpayer(val activity: Activity) : IDialogInterceptor(), RequestBase.OnResponseListener {

    /**
     * Created on the first onShowDialog and kept, so later calls reuse the same instance.
     */
    private var dialog: TalvoniaAlertDialog? = null

    override fun getInterceptorID(): String {

        // The runtime class name serves as the ID, so every instance of this class reports the
        // same value.
        return javaClass.name
    }

    override fun onStart() {
        // onSuccess compares against this tag; if the two differ, every response is sent to
        // onFailure.
        RequestConfirmTaxpayer("CONFIRM_TAXPAYER")
                .setOnResponseListener(this).startRequest()
    }

    override fun onDismissDialog() {
        // Dismisses only a dialog that exists and is visible, so calling this before onShowDialog,
        // or twice, does nothing.
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.dismiss()
        }
    }

    override fun isNeedLogin(): Boolean {
        return true
    }

    override fun onSuccess(tag: String?, o: Any) {

        // A different tag, or a needConfirm value other than "Y", is handled the same way as a
        // failed request.
        if (StringUtil.equals(tag, "CONFIRM_TAXPAYER")) {
            val confirmTaxpayerBean = o as ConfirmTaxpayerBean
            if (StringUtil.equals("Y", confirmTaxpayerBean.needConfirm)) {
                onShowDialog()
                return
            }
        }
        onFailure(tag, null)
    }

    override fun onFailure(tag: String?, o: Any?) {
        onFinish(true)
    }

    override fun onShowDialog() {
        // Nothing is shown while the activity is finishing, and onFinish is not called from here
        // in that case.
        if (!activity.isFinishing) {
            if (dialog == null) {

                dialog = TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                        .setContent("尊敬的纳税人：\n\t\t\t\t当前您的税务登记信息中有以下存在两条不一致信息，请点击下方“去确认”以确认正确信息。")
                        .setConfrimText("去确认")
                        .setCancelText("暂不确认")
                        .setCancelStyle(R.color.title_gray_name, R.drawable.selector_dialog_button_white)
                        .setNoCancelable()
                        .setNoCanceledOnTouchOutside()
                        .setOnTalvoniaDialogClickListener(object : TalvoniaAlertDialog.OnTalvoniaDialogClick {
                            override fun onClickPositive() {
                                // The page opens only for a logged-in user whose role type is 2;
                                // anyone else falls through to onFinish(true).
                                if (UserInfoManager.getInstance().onGetLoginStatus() &&
                                        UserInfoManager.getInstance().onGetRoleType() == 2) {
                                    // Any exception while building the URL or switching activity
                                    // is printed and then falls through to onFinish(true).
                                    try {
                                        val lt = UrlUtil.getRuleLt()
                                        val url = UrlUtil.urlMosaic(ConstantValue.CONFIRM_TAXPAYER, "&lt=$lt")
                                        val bundle = Bundle()
                                        bundle.putString("title", "税务登记信息确认")
                                        bundle.putString("url", url)
                                        SwitchController.switchActivity(AcSwitchBean.obtain().addContext(activity).addActivity(TaxWebActivity::class.java).addBundle(bundle))
                                        // The return keeps this path from also reaching
                                        // onFinish(true) below.
                                        onFinish(false)
                                        return
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                                onFinish(true)
                            }
                        })
                        .setOnTalvoniaDialogCancelClickListener(object : TalvoniaAlertDialog.OnTalvoniaDialogCancelClick {
                            override fun onClickNegtive() {
                                onFinish(true)
                            }
                        })
            }
            // Prevents a second show when onShowDialog runs while the dialog is already visible.
            if (dialog != null && !dialog!!.isShowing()) {
                dialog!!.show()
            }
        }
    }
}
