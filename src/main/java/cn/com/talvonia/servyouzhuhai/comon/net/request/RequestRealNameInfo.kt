/*
 * Looks up earlier real-name records for a mobile number. On a successful reply, the body array
 * becomes a List<ConfirmCertInfo> for the listener.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 按手机号查询已做过的实名信息；结果 List<ConfirmCertInfo>
 */
class RequestRealNameInfo(var tag: String, private val mobile: String?) : RequestBase() {

    override fun startRequest() {
        NetMethods.doQueryRealNameInfo(tag, mobile, this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        // The TypeToken subclass keeps the element type that erasure would drop. A missing body
        // throws and ends as a parse failure.
        onReply(tag, result) { Gson().fromJson<List<ConfirmCertInfo>>(it.getJSONArray("body").toString(), object : TypeToken<List<ConfirmCertInfo>>() {}.type) }
    }
}
