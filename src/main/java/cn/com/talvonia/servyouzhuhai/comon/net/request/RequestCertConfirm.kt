/*
 * Asks for the current user's real-name status, sending the tag and the token from
 * UserInfoManager.onGetTCG. When success is true, the whole reply object, not a body field, is
 * mapped onto ConfirmCert for the listener. Any other outcome takes RequestBase's failure paths.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCert
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import com.app.baseframework.util.JsonUtil

/**
 * 查询当前用户是否已实名认证（isSmyh）及实名姓名、证件号码；结果 ConfirmCert
 */
class RequestCertConfirm(var tag: String) : RequestBase() {

    override fun startRequest() {
        NetMethods.doCertConfirm(tag, UserInfoManager.getInstance().onGetTCG(), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        onReply(tag, result) { JsonUtil.getClazzByGson(it.toString(), ConfirmCert::class.java) }
    }
}
