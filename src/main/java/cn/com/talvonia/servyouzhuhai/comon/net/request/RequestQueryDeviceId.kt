package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.DeviceIdBean
import com.app.baseframework.net.bean.NetException
import com.app.baseframework.util.JsonUtil

import org.json.JSONObject

/**
 * 查询用户登记的登录设备；结果 DeviceIdBean
 */
class RequestQueryDeviceId(var tag: String) : RequestBase() {

    override fun startRequest() {
        NetMethods.doQueryDeviceId(tag, UserInfoManager.getInstance().onGetRole()?.username, this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            val json = JSONObject(result as String)
            if (json.optBoolean("success")) {
                onResponseListener?.onSuccess(tag, JsonUtil.getClazzByGson(json.toString(), DeviceIdBean::class.java))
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
