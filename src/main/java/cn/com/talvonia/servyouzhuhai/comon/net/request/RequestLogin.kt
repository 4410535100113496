/*
 * Logs in by sending loginRequestBean serialized to JSON. The reply is a hex string decrypted with
 * EncryptUtil.decryptHexLogin. rtnCode "0" means success, and any other code goes to onNetFailure
 * with the server's message and code.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.bean.LoginInfoResponse
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.tools.EncryptUtil

import com.app.baseframework.net.bean.NetException
import com.app.baseframework.util.JsonUtil

import org.json.JSONObject

/**
 * 登录（LOGIN / LOGIN_SILENCE）：发送登录信息（短信验证时带 uuid 与 sjyzm），
 * 回复为加密的十六进制串，解密后 body 为 LoginInfoResponse
 */
class RequestLogin(var tag: String, private val loginRequestBean: LoginRequestBean) : RequestBase() {

    override fun startRequest() {
        NetMethods.doLogin(tag, JsonUtil.getJsonStringByGson(loginRequestBean), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            val json = JSONObject(EncryptUtil.decryptHexLogin(result as String))
            if ("0" == json.optString("rtnCode")) {
                // Unlike RequestChangePerson, a missing or empty body array throws here and ends
                // as a parse failure rather than a message.
                val response: LoginInfoResponse? = JsonUtil.getClazzByGson(json.getJSONArray("body").getJSONObject(0).toString(), LoginInfoResponse::class.java)
                onResponseListener?.onSuccess(tag, response)
            } else {
                onNetFailure(tag, NetException(json.optString("message"), json.optString("rtnCode")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Decryption errors, JSON errors, conversion errors and a non-String result all end
            // here.
            parserDataFailure(tag)
        }
    }
}
