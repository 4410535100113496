package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.manager.MessageCountManager
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager

import org.json.JSONObject

/**
 * 获取消息总数和反馈总数，保存到 MessageCountManager（办税页消息红点）。
 */
class RequestCountMessage : RequestBase() {

    override fun startRequest() {
        NetMethods.doCountMessage("COUNT_MESSAGE", UserInfoManager.getInstance().onGetTCG(), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            val data = JSONObject(result.toString())
            MessageCountManager.getInstance().onSaveMessageCount(data.optInt("messageCount"), data.optInt("feedbackCount"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
