/*
 * Fetches a user's bound companies. Unlike the string-based requests, it expects the transport to
 * hand back an already parsed NetBindCompany, and any other result type becomes a parse failure.
 * On success the listener gets body, the company list. On failure it gets the server's or
 * transport's message.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean
import com.app.baseframework.net.bean.NetException

import org.json.JSONObject
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetBindCompany

/**
 * 查询用户绑定的企业；结果 List<TaxCompanyBean>（yhid 为空时查询当前登录用户的）
 */
class RequestQueryCompanyList(var tag: String, private val yhid: String?) : RequestBase() {

    override fun startRequest() {
        // An empty yhid counts as missing, and a null userID falls back to "", so the yhid key is
        // always present.
        val body = JSONObject()
        // without an id (the screen was opened with no login reply) the logged-in user's companies are asked for
        body.put("yhid", if (yhid.isNullOrEmpty()) UserInfoManager.getInstance().userID ?: "" else yhid)
        NetMethods.doQueryCompanyList(tag, body.toString(), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        val response = result as? NetBindCompany
        if (response == null) {
            parserDataFailure(tag)
        } else if (response.isSuccess) {
            onResponseListener?.onSuccess(tag, response.body)
        } else {
            onResponseListener?.onFailure(tag, response.message)
        }
    }

    override fun onNetFailure(tag: String, ex: NetException) {
        onResponseListener?.onFailure(tag, ex.msgInfo)
    }
}
