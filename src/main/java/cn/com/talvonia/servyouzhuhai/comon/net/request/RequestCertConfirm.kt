package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCert
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import com.app.baseframework.net.bean.NetException
import com.app.baseframework.util.JsonUtil

import org.json.JSONObject

/**
 * 查询当前用户是否已实名认证（isSmyh）及实名姓名、证件号码；结果 ConfirmCert
 */
class RequestCertConfirm(var tag: String) : RequestBase() {

    override fun startRequest() {
        NetMethods.doCertConfirm(tag, UserInfoManager.getInstance().onGetTCG(), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            val json = JSONObject(result as String)
            if (json.optBoolean("success")) {
                onResponseListener?.onSuccess(tag, JsonUtil.getClazzByGson(json.toString(), ConfirmCert::class.java))
            } else {
                onNetFailure(tag, NetException(json.optString("message"), json.optString("rtnCode")))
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
