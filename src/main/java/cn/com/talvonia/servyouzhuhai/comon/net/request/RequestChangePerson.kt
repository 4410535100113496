/*
 * Switches the session to personal use. startRequest sends the tag and tcg, and onNetSuccess
 * decrypts the hex reply with EncryptUtil.decryptHexLogin before reading it as JSON. The class is
 * open so that RequestChangeCompany can reuse this reply handling with a different call.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.bean.LoginInfoResponse
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.tools.EncryptUtil

import com.app.baseframework.net.bean.NetException
import com.app.baseframework.util.JsonUtil

import org.json.JSONObject

/**
 * 以个人身份办税（切换到个人）；回复为加密的十六进制串，成功结果为 LoginInfoResponse
 */
open class RequestChangePerson(var tag: String, protected val tcg: String?) : RequestBase() {

    override fun startRequest() {
        NetMethods.doChangePerson(tag, tcg, this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            val json = JSONObject(EncryptUtil.decryptHexLogin(result as String))
            // Success here is rtnCode "0" rather than a success flag, which is why
            // RequestBase.onReply isn't used.
            if ("0" == json.optString("rtnCode")) {
                val body = json.optJSONArray("body")
                val response: LoginInfoResponse? = if (body != null && body.length() > 0)
                    JsonUtil.getClazzByGson(body.getJSONObject(0).toString(), LoginInfoResponse::class.java) else null
                // With an empty or missing body, the listener gets the message String instead, so
                // onSuccess may receive either a LoginInfoResponse or a String.
                onResponseListener?.onSuccess(tag, response ?: json.optString("message"))
            } else {
                onNetFailure(tag, NetException(json.optString("message"), json.optString("rtnCode")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Decryption errors, a non-String result and malformed JSON all end here as a parse
            // failure.
            parserDataFailure(tag)
        }
    }
}
