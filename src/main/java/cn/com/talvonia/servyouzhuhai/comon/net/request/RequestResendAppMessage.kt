/*
 * Re-registers push, then, if a role is stored, posts its username and any selected company's
 * companyId to NetMethods.doResendAppMessage with an empty tag. Both callbacks are empty, so the
 * result and any error are ignored.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.tools.PushUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager

import com.app.baseframework.base.BaseApplication
import com.app.baseframework.net.bean.NetException
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation

import org.json.JSONException
import org.json.JSONObject

/**
 * 重发app消息
 */

class RequestResendAppMessage : RequestBase() {
    override fun onNetSuccess(tag: String, result: Any) {

    }

    override fun startRequest() {
        PushUtil.registerPush(BaseApplication.app)

        val role = UserInfoManager.getInstance().onGetRole()
        // With no role nothing is sent, though push registration has already run.
        role?.apply {
            NetMethods.doResendAppMessage("", requestBody(this.username), this@RequestResendAppMessage)
        }
    }

    private fun requestBody(account: String): String {

        val body = JSONObject()
        // A JSONException is only printed. The body still goes out with whatever keys were added
        // before it.
        try {
            body.put("yhm", account)
            val selectedCompanyBean = UserInfoManager.getInstance().onGetSelectedCompany()
            if (selectedCompanyBean != null) {
                // qysbh is omitted entirely when no company is selected.
                body.put("qysbh", selectedCompanyBean.companyId)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return if (body is JSONObject) NBSJSONObjectInstrumentation.toString(body) else body.toString()
    }

    override fun onNetFailure(tag: String, ex: NetException) {

    }
}
