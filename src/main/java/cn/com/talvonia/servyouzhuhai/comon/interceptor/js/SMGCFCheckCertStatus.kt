/*
 * Tells the page whether the stored organization and individual have a valid certificate. It
 * replies {"status":"1"} when the SDK status check returns code 0 and {"status":"0"} for any other
 * code. If no individual id is stored, it replies with an empty string and a JsErrorBean instead.
 * Both paths return "unsent".
 */
package cn.com.talvonia.servyouzhuhai.comon.interceptor.js

import android.content.Context
import android.text.TextUtils

import cn.com.talvonia.servyouzhuhai.comon.tools.GarnoviaUtil

import com.app.baseframework.web.bean.JsErrorBean
import com.app.baseframework.web.js.SmgNativeToXCallback
import com.app.baseframework.web.js.define.AbsJSInterceptor
import com.garnovia.sdk.CFComSignSdkManager

import org.json.JSONObject

class SMGCFCheckCertStatus : AbsJSInterceptor() {
    override fun doAction(context: Context?, callbackId: String?, type: String, data: String, callback: SmgNativeToXCallback?): String {
        val individualIdBase64 = GarnoviaUtil.getIndividualIdBase64()
        if (!TextUtils.isEmpty(individualIdBase64)) {
            val organizationId = GarnoviaUtil.getOrganizationId()
            CFComSignSdkManager.getInstance().CF_COMSIGN_CheckCertStatus(
                    organizationId,
                    individualIdBase64
            ) { code, msg ->
                val reply = JSONObject()
                // The SDK's msg is not forwarded; only code sets the status.
                reply.put("status", if (code == 0) "1" else "0")
                if (callback != null) {
                    callback.callback(callbackId, type, reply.toString())
                }
            }
        } else {
            if (callback != null) {
                callback.callback(callbackId, type, "", JsErrorBean())
            }
        }
        return "unsent"
    }


    override fun returnType(): String {
        return "SMGCFCheckCertStatus"
    }
}
