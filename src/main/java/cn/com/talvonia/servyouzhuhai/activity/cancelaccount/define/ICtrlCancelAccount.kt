/*
 * Controller of the cancellation flow. The view calls the request methods, and ModelCancelAccount
 * reports back through the success and failure methods, with SMS failures kept apart from
 * cancellation failures.
 */
package cn.com.talvonia.servyouzhuhai.activity.cancelaccount.define

import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.bean.CancelAccountBean

import com.app.baseframework.base.mvp.define.ICtrlBase

/**
 * Controller of the account cancellation: the SMS code to the registered number and the cancellation, with the
 * model's replies.
 */
interface ICtrlCancelAccount : ICtrlBase {

    fun requestSms(mobile: String)

    fun requestSmsSuccess()

    fun requestSmsFailure(reason: String)

    fun requestCancelAccount(cancelAccountBean: CancelAccountBean)

    fun requestFailure(reason: String)

    fun successCancel()
}
