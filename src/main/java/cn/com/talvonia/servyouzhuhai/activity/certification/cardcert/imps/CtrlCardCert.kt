package cn.com.talvonia.servyouzhuhai.activity.certification.cardcert.imps

import android.content.Intent
import android.os.Bundle

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertOrderBean
import cn.com.talvonia.servyouzhuhai.activity.certification.cardcert.define.ICtrlCardCert
import cn.com.talvonia.servyouzhuhai.activity.certification.cardcert.define.IViewCardCert
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo

import com.app.baseframework.net.NetResponse
import com.app.baseframework.net.bean.NetException
import com.app.baseframework.net.define.INetResultListener
import com.app.baseframework.util.JsonUtil
import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcFinishBean

import org.json.JSONObject

/**
 * Sends the bank-card certification data to the server's card check; a passed check gives the order the SMS
 * confirmation completes. Once that confirmation is done (SmsConfirmActivity's result 10003) the user's data is
 * reloaded by a silent login and the screen closes with result 255.
 */
class CtrlCardCert(val mView: IViewCardCert) : ICtrlCardCert, INetResultListener {

    override fun checkCertInfo(confirmCertInfo: ConfirmCertInfo) {
        mView.iShowLoading(true)
        NetMethods.doCheckCardCert(TAG_CHECK, JsonUtil.getJsonStringByGson(confirmCertInfo), this)
    }

    override fun iStartParserBundle(bundle: Bundle?) {
    }

    override fun iStartParserResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 1 && resultCode == 10003) {
            mView.loginSilence()
            mView.finishActivity(AcFinishBean.obtain().addResultCode(255))
        }
    }

    override fun iResultStart(tag: String?) {
    }

    override fun iResultSuccess(netResponse: NetResponse<*>?, tag: String?) {
        mView.iShowLoading(false)
        val json = try {
            JSONObject(netResponse?.result.toString())
        } catch (e: Exception) {
            mView.showFailureDialog(NetMessage.getMessage(NetMessage.CODE_PARSE_ERROR))
            return
        }
        val body = json.optJSONArray("body")
        if (json.optBoolean("success") && body != null && body.length() > 0) {
            mView.successCheck(JsonUtil.getClazzByGson(body.getJSONObject(0).toString(), CertOrderBean::class.java))
        } else {
            val message = json.optString("message")
            mView.showFailureDialog(if (StringUtil.isEmpty(message)) "服务异常，请稍后再试" else message)
        }
    }

    override fun iResultFailure(exception: NetException?, tag: String?) {
        mView.iShowLoading(false)
        mView.showFailureDialog(NetMessage.getMessage(exception?.msgCode))
    }

    companion object {
        private const val TAG_CHECK = "CHECK_CARD_CERT"
    }
}
