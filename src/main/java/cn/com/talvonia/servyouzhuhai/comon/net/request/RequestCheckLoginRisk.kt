/*
 * Asks before login whether the account yhm needs an SMS check. The reply's success flag decides
 * the outcome: true hands the listener needSms as a Boolean (false if absent), false reports the
 * message with an empty code, and an unreadable reply becomes a parse failure.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase

import com.app.baseframework.net.bean.NetException

import org.json.JSONObject

/**
 * 登录前风险校验；结果 Boolean，true 表示需要短信验证手机号
 */
class RequestCheckLoginRisk(var tag: String, private val yhm: String?) : RequestBase() {

    override fun startRequest() {
        NetMethods.doCheckLoginRisk(tag, yhm, this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            val json = JSONObject(result as String)
            if (json.optBoolean("success")) {
                onResponseListener?.onSuccess(tag, json.optBoolean("needSms"))
            } else {
                // Routed through onNetFailure so that it reaches the listener the same way
                // transport failures do.
                onNetFailure(tag, NetException(json.optString("message"), ""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            parserDataFailure(tag)
        }
    }

    override fun onNetFailure(tag: String, ex: NetException) {
        onResponseListener?.onFailure(tag, ex.msgInfo)
    }
}
