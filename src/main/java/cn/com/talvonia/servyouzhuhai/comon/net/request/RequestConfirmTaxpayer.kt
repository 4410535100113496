package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.ConfirmTaxpayerBean
import com.app.baseframework.net.bean.NetException
import com.app.baseframework.util.JsonUtil

import org.json.JSONObject

/**
 * 查询所选企业是否需要确认税务登记信息；结果 ConfirmTaxpayerBean
 */
class RequestConfirmTaxpayer(var tag: String) : RequestBase() {

    override fun startRequest() {
        NetMethods.doConfirmTaxpayer(tag, UserInfoManager.getInstance().onGetTCG(), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            val json = JSONObject(result as String)
            if (json.optBoolean("success")) {
                onResponseListener?.onSuccess(tag, JsonUtil.getClazzByGson(json.toString(), ConfirmTaxpayerBean::class.java))
            } else {
                onNetFailure(tag, NetException(json.optString("message"), json.optString("rtnCode")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            parserDataFailure(tag)
        }
    }

    override fun onNetFailure(tag: String, ex: NetException) {
        onResponseListener?.onFailure(tag, ex.msgInfo)
    }
}
