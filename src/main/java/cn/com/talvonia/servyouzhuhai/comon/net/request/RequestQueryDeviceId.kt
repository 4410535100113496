/*
 * Asks for the device registered to the current user, sending onGetRole()?.username, which is null
 * when there is no role. When success is true, the whole reply object is mapped onto DeviceIdBean.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.DeviceIdBean
import com.app.baseframework.util.JsonUtil

/**
 * 查询用户登记的登录设备；结果 DeviceIdBean
 */
class RequestQueryDeviceId(var tag: String) : RequestBase() {

    override fun startRequest() {
        NetMethods.doQueryDeviceId(tag, UserInfoManager.getInstance().onGetRole()?.username, this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        onReply(tag, result) { JsonUtil.getClazzByGson(it.toString(), DeviceIdBean::class.java) }
    }
}
