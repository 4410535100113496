/*
 * Requests a login SMS code by posting a JSON body. On success, the listener gets the reply's
 * message text.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil

import org.json.JSONObject

/**
 * 获取登录短信验证码（手机号码或身份证件号码登录）；发往该手机号码或该证件登记的手机号码
 */
class RequestLoginSmsCode(var tag: String, private val sjhm: String?, private val zjhm: String?) : RequestBase() {

    override fun startRequest() {
        val body = JSONObject()
        // sjhm is always sent, as "" when it is null. For example, an id-number login sends
        // {"sjhm":"","zjhm":…,"zjlxDm":…}.
        body.put("sjhm", sjhm ?: "")
        // An empty but non-null zjhm still adds both id fields.
        if (zjhm != null) {
            body.put("zjhm", zjhm)
            body.put("zjlxDm", CertificateUtil.ID_CARD)
        }
        NetMethods.doLoginSmsCode(tag, body.toString(), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        onReply(tag, result) { it.optString("message") }
    }
}
