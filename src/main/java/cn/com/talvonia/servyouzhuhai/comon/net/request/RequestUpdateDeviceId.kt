package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import com.app.baseframework.base.BaseApplication
import com.app.baseframework.util.DeviceIDUtil
import com.app.baseframework.net.bean.NetException

import org.json.JSONObject

/**
 * 登记本设备为该用户的登录设备
 */
class RequestUpdateDeviceId(var tag: String, private val username: String?) : RequestBase() {

    override fun startRequest() {
        val body = JSONObject()
        NetMethods.doUpdateDeviceId(tag, username, DeviceIDUtil.getDeviceID(BaseApplication.app), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            val json = JSONObject(result as String)
            if (json.optBoolean("success")) {
                onResponseListener?.onSuccess(tag, json.optString("message"))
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
