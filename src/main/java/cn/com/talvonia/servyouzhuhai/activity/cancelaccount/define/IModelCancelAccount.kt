/*
 * Each call starts one request and answers asynchronously through the controller's success or
 * failure methods, not by a return value.
 */
package cn.com.talvonia.servyouzhuhai.activity.cancelaccount.define

import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.bean.CancelAccountBean

/**
 * Network calls of the account cancellation; replies go back to the controller.
 */
interface IModelCancelAccount {

    fun requestSmsCode(mobile: String)

    fun requestCancelAccount(cancelAccountBean: CancelAccountBean)
}
