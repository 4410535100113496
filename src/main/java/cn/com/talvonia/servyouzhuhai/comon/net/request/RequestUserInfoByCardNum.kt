/*
 * Looks up the user that a card number is bound to. A successful reply yields the first element of
 * body as a ConfirmUserInfo.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmUserInfo
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import com.app.baseframework.util.JsonUtil

/**
 * 查询证件号码绑定的用户；结果 ConfirmUserInfo，未绑定时为 null
 */
class RequestUserInfoByCardNum(var tag: String, var cardNo: String) : RequestBase() {

    override fun startRequest() {
        NetMethods.doQueryUserByCardNum(tag, cardNo, this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        onReply(tag, result) {
            val body = it.optJSONArray("body")
            // A missing or empty body is a normal outcome: onSuccess receives null rather than a
            // failure.
            if (body == null || body.length() == 0) null
            else JsonUtil.getClazzByGson(body.getJSONObject(0).toString(), ConfirmUserInfo::class.java)
        }
    }
}
