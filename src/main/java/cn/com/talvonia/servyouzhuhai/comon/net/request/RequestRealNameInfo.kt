package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.app.baseframework.net.bean.NetException

import org.json.JSONObject

/**
 * 按手机号查询已做过的实名信息；结果 List<ConfirmCertInfo>
 */
class RequestRealNameInfo(var tag: String, private val mobile: String?) : RequestBase() {

    override fun startRequest() {
        val body = JSONObject()
        NetMethods.doQueryRealNameInfo(tag, mobile, this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            val json = JSONObject(result as String)
            if (json.optBoolean("success")) {
                onResponseListener?.onSuccess(tag, Gson().fromJson<List<ConfirmCertInfo>>(json.getJSONArray("body").toString(), object : TypeToken<List<ConfirmCertInfo>>() {}.type))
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
