/*
 * Registers this device for username. The id comes from DeviceIDUtil using the application
 * context, and a successful reply hands its message text to the listener.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import com.app.baseframework.base.BaseApplication
import com.app.baseframework.util.DeviceIDUtil

/**
 * 登记本设备为该用户的登录设备
 */
class RequestUpdateDeviceId(var tag: String, private val username: String?) : RequestBase() {

    override fun startRequest() {
        NetMethods.doUpdateDeviceId(tag, username, DeviceIDUtil.getDeviceID(BaseApplication.app), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        onReply(tag, result) { it.optString("message") }
    }
}
