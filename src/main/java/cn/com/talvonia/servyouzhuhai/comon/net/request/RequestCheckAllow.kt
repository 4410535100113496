/*
 * Checks whether a user name may log in here. The reply is read straight into CheckAllowBean
 * without looking at any success flag. A non-String result, a conversion error, or a null from
 * JsonUtil (which fails the cast) becomes a parse failure. Failures reach the listener as their
 * message text.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.CheckAllowBean

import com.app.baseframework.net.bean.NetException
import com.app.baseframework.util.JsonUtil


/**
 * 校验用户名是否允许在本端登录；结果 CheckAllowBean
 */
class RequestCheckAllow(var tag: String, private val username: String?) : RequestBase() {

    override fun startRequest() {
        NetMethods.doCheckAllow(tag, username, this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            val bean = JsonUtil.getClazzByGson(result as String, CheckAllowBean::class.java) as CheckAllowBean
            onResponseListener?.onSuccess(tag, bean)
        } catch (e: Exception) {
            e.printStackTrace()
            parserDataFailure(tag)
        }
    }

    override fun onNetFailure(tag: String, ex: NetException) {
        onResponseListener?.onFailure(tag, ex.msgInfo)
    }
}
