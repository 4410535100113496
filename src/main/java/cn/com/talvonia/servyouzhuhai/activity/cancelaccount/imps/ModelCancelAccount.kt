/*
 * Network side of the cancellation: both requests use this object as their listener and are told
 * apart only by tag. Each reply is parsed as JSON. success true goes to requestSmsSuccess or
 * successCancel. Any other outcome, including an unparsable reply or a network error, goes to the
 * matching failure method.
 */
package cn.com.talvonia.servyouzhuhai.activity.cancelaccount.imps

import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.bean.CancelAccountBean
import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.define.ICtrlCancelAccount
import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.define.IModelCancelAccount
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods

import com.app.baseframework.net.NetResponse
import com.app.baseframework.net.bean.NetException
import com.app.baseframework.net.define.INetResultListener
import com.google.gson.Gson

import org.json.JSONObject

/**
 * Sends the SMS code to the account's number and the cancellation; replies {"success", "message"}.
 */
class ModelCancelAccount(val mCtrl: ICtrlCancelAccount) : IModelCancelAccount, INetResultListener {

    override fun requestSmsCode(mobile: String) {
        // The SMS body carries the number as sjhm and the type other.
        NetMethods.doSendSmsCode(TAG_SMS, JSONObject().put("sjhm", mobile).put("type", "other").toString(), this)
    }

    override fun requestCancelAccount(cancelAccountBean: CancelAccountBean) {
        // Gson writes the data class fields under their own names: userId, sjhm, yzm, smxxid and
        // sfbcsm.
        NetMethods.doCancelAccount(TAG_CANCEL, Gson().toJson(cancelAccountBean), this)
    }

    override fun iResultStart(tag: String?) {
    }

    override fun iResultSuccess(netResponse: NetResponse<*>?, tag: String?) {
        val json = try {
            // A null response or result becomes the text null, which JSONObject rejects, giving
            // the parse-error message.
            JSONObject(netResponse?.result.toString())
        } catch (e: Exception) {
            onFailure(tag, NetMessage.getMessage(NetMessage.CODE_PARSE_ERROR))
            return
        }
        if (!json.optBoolean("success")) {
            onFailure(tag, json.optString("message"))
        } else if (tag == TAG_SMS) {
            mCtrl.requestSmsSuccess()
        } else {
            mCtrl.successCancel()
        }
    }

    override fun iResultFailure(exception: NetException?, tag: String?) {
        onFailure(tag, NetMessage.getMessage(exception?.msgCode))
    }

    private fun onFailure(tag: String?, message: String) {
        // Any tag other than TAG_SMS, including null, is treated as the cancellation request.
        if (tag == TAG_SMS) mCtrl.requestSmsFailure(message) else mCtrl.requestFailure(message)
    }

    companion object {
        private const val TAG_SMS = "CANCEL_ACCOUNT_SMS"
        private const val TAG_CANCEL = "CANCEL_ACCOUNT"
    }
}
