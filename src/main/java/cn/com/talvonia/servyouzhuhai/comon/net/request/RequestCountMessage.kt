/*
 * Fetches the message and feedback counts under the fixed tag "COUNT_MESSAGE" with the current
 * token. The counts are stored in MessageCountManager, and then "0" is posted under the event tag
 * "get_message_count". No listener hears of success, and a missing count reads as 0.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.manager.MessageCountManager
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager

import org.json.JSONObject
import org.simple.eventbus.EventBus

/**
 * 获取消息总数和反馈总数，保存到 MessageCountManager 并通知（"get_message_count"）办税页消息红点刷新。
 */
class RequestCountMessage : RequestBase() {

    override fun startRequest() {
        NetMethods.doCountMessage("COUNT_MESSAGE", UserInfoManager.getInstance().onGetTCG(), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            val data = JSONObject(result.toString())
            MessageCountManager.getInstance().onSaveMessageCount(data.optInt("messageCount"), data.optInt("feedbackCount"))
            EventBus.getDefault().post("0", "get_message_count")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
