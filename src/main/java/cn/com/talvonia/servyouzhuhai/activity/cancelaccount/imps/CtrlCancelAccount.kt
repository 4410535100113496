/*
 * Presenter between the cancel-account view and its model. It remembers the mobile number of the
 * last SMS request and counts submission attempts. It rejects a submission when no SMS was
 * requested, when the code is empty, or when there have been too many tries. Model results come
 * back through requestSmsFailure, requestFailure and successCancel, which update the view.
 */
package cn.com.talvonia.servyouzhuhai.activity.cancelaccount.imps

import android.content.Intent
import android.os.Bundle

import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.bean.CancelAccountBean
import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.define.ICtrlCancelAccount
import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.define.IModelCancelAccount
import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.define.IViewCancelAccount
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager

import com.app.baseframework.util.StringUtil
import com.app.baseframework.view.toast.ToastTools
import com.example.servyouappzhuhai.R

import org.simple.eventbus.EventBus

class CtrlCancelAccount(val mView: IViewCancelAccount) : ICtrlCancelAccount {

    /**
     * The model is created lazily with this presenter as its callback target.
     */
    val mModel: IModelCancelAccount by lazy { ModelCancelAccount(this) }
    /**
     * Checked before it is incremented, so attempts 1 to 4 pass when the count is 0 to 3, and the
     * fifth is refused. It is reset only when an SMS request fails.
     */
    private var mConfirmCount: Int = 0

    //上次请求短信时的手机号，空为从未请求
    private var mlastRequestMobile: String = ""

    override fun requestSms(mobile: String) {
        mView.startCounting()
        // The number is recorded before the model replies, so a submit is accepted while the SMS
        // request is still pending.
        mlastRequestMobile = mobile
        mModel.requestSmsCode(mobile)
    }

    override fun requestSmsSuccess() {
        //do nothing
    }

    override fun requestSmsFailure(reason: String) {
        mView.showFailureDialog(if (StringUtil.isEmpty(reason)) "服务异常，请稍后再试" else reason)
        // Clearing the number blocks submission until a new SMS request is made, and the attempt
        // count starts over.
        mlastRequestMobile = ""
        mConfirmCount = 0
        mView.finishCounting()
    }

    override fun requestCancelAccount(cancelAccountBean: CancelAccountBean) {
        if (StringUtil.isEmpty(mlastRequestMobile)) {
            ToastTools.showToast(R.string.tip_sms_code_firstly)
            return
        }
        if (StringUtil.isEmpty(cancelAccountBean.yzm)) {
            ToastTools.showToast("请输入验证码")
            return
        }
        if (mConfirmCount > 3) {
            ToastTools.showToast("您短时间发送的验证次数过多")
            return
        }

        mConfirmCount += 1
        mView.iShowLoading(true)
        mModel.requestCancelAccount(cancelAccountBean)
    }

    override fun requestFailure(reason: String) {
        // A failed submission keeps its place in mConfirmCount.
        mView.iShowLoading(false)
        mView.showFailureDialog(if (StringUtil.isEmpty(reason)) "服务异常，请稍后再试" else reason)
    }

    override fun successCancel() {
        mView.iShowLoading(false)
        // Logs out first, then posts an empty payload tagged "REFRESH_MENU_FRAGMENT", and only
        // then lets the view navigate away.
        UserInfoManager.getInstance().onLogout()
        EventBus.getDefault().post("", "REFRESH_MENU_FRAGMENT")
        mView.successCancel()
    }

    override fun iStartParserBundle(bundle: Bundle?) {
        //do nothing
    }

    override fun iStartParserResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        //do nothing
    }
}
