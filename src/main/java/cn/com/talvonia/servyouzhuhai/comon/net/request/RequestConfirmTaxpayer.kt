/*
 * Asks whether the selected company's registration data needs confirming, sending the token from
 * onGetTCG. When success is true, the whole reply object is mapped onto ConfirmTaxpayerBean. Any
 * other reply reaches the listener as a failure.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.ConfirmTaxpayerBean
import com.app.baseframework.util.JsonUtil

/**
 * 查询所选企业是否需要确认税务登记信息；结果 ConfirmTaxpayerBean
 */
class RequestConfirmTaxpayer(var tag: String) : RequestBase() {

    override fun startRequest() {
        NetMethods.doConfirmTaxpayer(tag, UserInfoManager.getInstance().onGetTCG(), this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        onReply(tag, result) { JsonUtil.getClazzByGson(it.toString(), ConfirmTaxpayerBean::class.java) }
    }
}
