/*
 * Asks whether the current user's real-name record needs updating, sending the token from
 * onGetTCG. When success is true, the whole reply object is mapped onto CheckRealNameBean for the
 * listener. Otherwise the server's message or a parse failure is reported.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.CheckRealNameBean
import com.app.baseframework.util.JsonUtil

/**
 * 查询用户的实名信息是否需要更新；结果 CheckRealNameBean
 */
class RequestCheckRealName(var tag: String) : RequestBase() {

    override fun startRequest() {
        NetMethods.doCheckRealName(tag, UserInfoManager.getInstance().onGetTCG(), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        onReply(tag, result) { JsonUtil.getClazzByGson(it.toString(), CheckRealNameBean::class.java) }
    }
}
