/*
 * Applies for an organization certificate through the CF signing SDK when the web page asks, and
 * sends the result back through the JS callback. doAction stores the context, callbackId, type and
 * callback in fields, because the SDK answers asynchronously and the later steps read them from
 * there. It shows the waiting view, checks the input and starts a chain of three SDK calls:
 * digest, then key init, then certificate application. Each step moves on only when its SDK code
 * is 0. Every failure path hides the waiting view and replies with an error bean.
 */
package cn.com.talvonia.servyouzhuhai.comon.interceptor.js

import android.content.Context
import android.text.TextUtils

import cn.com.talvonia.servyouzhuhai.comon.preferences.PreferencesDataManager
import cn.com.talvonia.servyouzhuhai.comon.tools.GarnoviaUtil

import com.app.baseframework.web.WebActivity
import com.app.baseframework.web.bean.JsErrorBean
import com.app.baseframework.web.js.SmgNativeToXCallback
import com.app.baseframework.web.js.define.AbsJSInterceptor
import com.garnovia.sdk.CFComSignSdkManager
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

import org.json.JSONObject

@NBSInstrumented
class SMGCFApplyOrgCert : AbsJSInterceptor() {
    private var callbackId: String? = null
    private lateinit var type: String
    private var data: String? = null
    private var callback: SmgNativeToXCallback? = null
    private var contextJS: Context? = null

    /**
     * Returns "unsent" once the SDK chain has started, so the answer arrives later through
     * callback. Each early exit returns "" after failure("") has already sent a reply with an
     * empty code.
     */
    override fun doAction(context: Context?, callbackId: String?, type: String, data: String?, callback: SmgNativeToXCallback?): String {
        this.contextJS = context
        this.callbackId = callbackId
        this.type = type
        this.data = data
        this.callback = callback

        showWaitingView(true)
        if (data == null) {
            failure("")
            return ""
        }

        try {
            // optString gives "" when the key is missing, and the isEmpty check then treats that
            // as a failure. Malformed JSON throws instead and ends in the catch block.
            val toDigestData = JSONObject(data).optString("toDigestData")
            if (TextUtils.isEmpty(toDigestData)) {
                failure("")
                return ""
            }
            val individualIdBase64 = GarnoviaUtil.getIndividualIdBase64()
            if (TextUtils.isEmpty(individualIdBase64)) {
                failure("")
                return ""
            }
            // Passing hasKey as false sends the digest result to initKey, which runs before
            // orgCert.
            SM3Digest(false, toDigestData, individualIdBase64)
            return  "unsent"
        } catch (e: Exception) {
            e.printStackTrace()
            failure("")
            return ""
        }
    }


    /**
     * When code is 0 and msg is not empty, msg becomes the digestOfPin for the next step. Any
     * other outcome replies through failure with the SDK code as text; for example, code 5 gives
     * {"code":"5"}.
     */
    private fun SM3Digest(hasKey: Boolean, toDigestData: String, individualIdBase64: String?) {
        CFComSignSdkManager.getInstance().CF_COMSIGN_SM3Digest(
                toDigestData
        ) { code, msg ->
            if (code == 0 && !TextUtils.isEmpty(msg)) {
                if (hasKey) {
                    orgCert(msg!!)
                } else {
                    initKey(msg!!, individualIdBase64)
                }
            } else {
                failure(code.toString())
            }
        }
    }

    /**
     * Sends the stored bean's organization and individual fields together with the digest. On code
     * 0, the digest is saved under organizationIdNum before the waiting view is hidden, and msg is
     * returned to the page as certBase64 with code "0".
     */
    private fun orgCert(digestOfPin: String) {
        val garnoviaBean = GarnoviaUtil.getGarnoviaBean()
        if (garnoviaBean == null) {
            failure("")
            return
        }

        CFComSignSdkManager.getInstance().CF_COMSIGN_ApplyOrgCert(
                garnoviaBean.organizationId,
                garnoviaBean.individualIdBase64,
                digestOfPin,
                garnoviaBean.organizationName,
                garnoviaBean.organizationIdNum,
                garnoviaBean.individualName,
                garnoviaBean.individualIdNum
        ) { code, msg ->
            if (code == 0) {
                PreferencesDataManager.getInstance()
                        .setInvoiceCertSignSM3Digest(garnoviaBean.organizationIdNum, digestOfPin)
                showWaitingView(false)
                val reply = JSONObject()
                reply.put("certBase64", msg)
                reply.put("code", "0")
                if (callback != null) {
                    callback!!.callback(callbackId, type, reply.toString())
                }
            } else {
                failure(code.toString())
            }
        }
    }

    /**
     * Takes organizationId from GarnoviaUtil, not from the bean, and passes the same digest on to
     * orgCert only when the code is 0.
     */
    private fun initKey(digestOfPin:String, individualIdBase64: String?) {
        val organizationId = GarnoviaUtil.getOrganizationId()
        CFComSignSdkManager.getInstance().CF_COMSIGN_InitKey(
                organizationId,
                individualIdBase64,
                digestOfPin
        ) { code, msg ->
            if (code == 0) {
                orgCert(digestOfPin)
            } else {
                failure(code.toString())
            }
        }
    }

    /**
     * Hides the waiting view and sends {"code": code} together with a JsErrorBean. When code is
     * "", the page receives an empty code.
     */
    private fun failure(code: String?) {
        showWaitingView(false)
        val reply = JSONObject()
        reply.put("code", code)
        if (callback != null) {
            callback!!.callback(callbackId, type, reply.toString(), JsErrorBean())
        }
    }

    /**
     * Only a WebActivity context can show or hide the waiting view; a null context or any other
     * kind of context does nothing.
     */
    private fun showWaitingView(isShow: Boolean) {
        if (contextJS != null && contextJS is WebActivity) {
            (contextJS as WebActivity).onShowWaitingView(isShow)
        }
    }

    override fun returnType(): String {
        return "SMGCFApplyOrgCert"
    }

}
