/*
 * Asks for the real-name certificate's validity, sending the token from onGetTCG. When success is
 * true, the whole reply object is mapped onto DateValidityBean for the listener. Otherwise
 * RequestBase reports the failure.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.DateValidityBean
import com.app.baseframework.util.JsonUtil

/**
 * 查询实名证件的有效标志与有效期；结果 DateValidityBean
 */
class RequestDataValidity(var tag: String) : RequestBase() {

    override fun startRequest() {
        NetMethods.doDateValidity(tag, UserInfoManager.getInstance().onGetTCG(), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        onReply(tag, result) { JsonUtil.getClazzByGson(it.toString(), DateValidityBean::class.java) }
    }
}
