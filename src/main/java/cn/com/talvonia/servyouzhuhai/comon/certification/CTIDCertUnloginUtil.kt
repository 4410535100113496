/*
 * Runs an identity check through a bound authentication service: startCert binds the service, the
 * connection callback runs start, start asks the server for a signed token using the person's
 * details, and that token goes to the service's launchAuth. The service reports back through a
 * listener registered in start. On a success code, callBack sends the token to the server again to
 * fetch the final result. The fields peopleDetailBean, ctidCertListener and certToken carry state
 * across these asynchronous steps, so startCert has to be the first call. Both the success path
 * and showFailureDialog notify the caller's listener and unbind the service.
 */
package cn.com.talvonia.servyouzhuhai.comon.certification

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertCTIDInfoBean
import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertCTIDInfoRequestBean
import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertCTIDResultBean
import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertCTIDResultRequestBean
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.bean.PeopleDetailBean
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil
import cn.obdavio.sdk.wiiauth.IIdAuthAidlListener
import cn.obdavio.sdk.wiiauth.INiaAuthAidlListener
import cn.obdavio.sdk.wiiauth.IWiiAuthAidlInterface
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent
import cn.obdavio.sdk.wiiauth.entities.AuthResultContent
import cn.obdavio.sdk.wiiauth.entities.WiiAuthConfigBean

import com.app.baseframework.net.NetResponse
import com.app.baseframework.net.bean.NetException
import com.app.baseframework.net.define.INetResultListener
import com.app.baseframework.util.JsonUtil
import com.app.baseframework.util.StringUtil
import com.app.baseframework.view.dialog.ProgressDialog
import com.cn.talvonia.taxtemplatebase.view.TalvoniaAlertDialog

import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

/**
 * Acts as its own network listener. Both server requests come back to iResultSuccess or
 * iResultFailure, and the tag string passed to NetMethods tells them apart.
 */
class CTIDCertUnloginUtil (private var activity: Activity): INetResultListener {
    private var progressDialog: ProgressDialog? = null
    internal var iWiiAuthAidlInterface: IWiiAuthAidlInterface?=null

    private var peopleDetailBean: PeopleDetailBean? = null
    private var ctidCertListener: CTIDCertListener? = null

    /**
     * Stays empty until callBack stores the token returned by the service, so a failure before
     * that point reports an empty token.
     */
    private var certToken: String = ""

    /**
     * start needs the interface set here, so start is only run from onServiceConnected. A
     * disconnect clears the interface, and a later start then reports a bind failure.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            iWiiAuthAidlInterface = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            iWiiAuthAidlInterface = IWiiAuthAidlInterface.Stub.asInterface(service)
            activity.runOnUiThread { start() }
        }

    }

    /**
     * AIDL回调方法
     */
    internal fun callBack(authResultContent: AuthResultContent?) {
        if (authResultContent == null) {
            showFailureDialog("CTID信息获取失败")
            return
        }
        val retCode = authResultContent.retCode//返回码  10000成功
        val retMessage: String = authResultContent.retMessage//返回信息
        val certToken: String = authResultContent.certToken//返回Token
        val result = String.format(Locale.CHINA,
                "调试：\n\n 返回码: %d\n\n 返回信息: %s",
                retCode, retMessage)
        Log.d("CTIDCertUtil", result)
        this.certToken = certToken
        // Only 10000 leads to the second server call. The token was already stored above, so a
        // failure report still carries it.
        if (retCode == 10000) {// 验证成功
            iShowLoading(true)
            val param = HashMap<String, String>()
            param["certToken"] = certToken
            NetMethods.requestCertCTIDResult("CERT_CTID_RESULT", JsonUtil.getJsonStringByGson(param), this)
        }else{
            showFailureDialog(retMessage)
        }
    }

    /**
     * 开始认证
     */
    internal fun start() {
        if (iWiiAuthAidlInterface == null) {
            showFailureDialog("CTID服务绑定失败")
            return
        }
        // zjlx decides which of the two result listeners is registered. Both post callBack to the
        // UI thread, because onResult arrives as a binder call.
        if (CertificateUtil.isCTIDOutlandId(peopleDetailBean!!.zjlx)) {
            iWiiAuthAidlInterface!!.setNiaAuthResultCallback(object : INiaAuthAidlListener.Stub() {
                override fun onResult(authResultContent: AuthResultContent?) {
                    activity.runOnUiThread { callBack(authResultContent) }
                }
            })
        } else {
            iWiiAuthAidlInterface!!.setIdAuthResultCallback(object : IIdAuthAidlListener.Stub() {
                override fun onResult(authResultContent: AuthResultContent?) {
                    activity.runOnUiThread { callBack(authResultContent) }
                }
            })
        }
        val config: WiiAuthConfigBean = WiiAuthConfigBean()
                .setIsDebugMode(false)
        iWiiAuthAidlInterface!!.setWiiAuthConfig(config)

        // The loading dialog shown here stays up until requestCertCTIDInfoSuccess or a failure
        // path hides it.
        iShowLoading(true)
        // 先调用服务端接口获取信息
        NetMethods.requestCertCTIDInfoSimple("CERT_CTID_GET_INFO", JsonUtil.getJsonStringByGson(peopleDetailBean), this)
    }

    /**
     * Only the first three fields are supplied, and the remaining constructor arguments are empty
     * strings.
     */
    fun startCert(xm: String, zjhm: String, zjlx: String, ctidCertListener: CTIDCertListener){
        startCert(PeopleDetailBean(xm, zjhm, zjlx, "", "","",""), ctidCertListener)
    }

    fun startCert(peopleDetailBean: PeopleDetailBean, ctidCertListener: CTIDCertListener){
        this.peopleDetailBean = peopleDetailBean
        this.ctidCertListener = ctidCertListener
        // The intent is pinned to this app's own package, so bindService only matches a service
        // declared in this app.
        val intent = Intent("android.intent.action.wiiauth.service")
        intent.`package` = activity.packageName
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun iResultStart(tag: String?) {
    }

    override fun iResultSuccess(response: NetResponse<*>?, tag: String?) {
        // Each branch requires a result of the expected bean type and uses only the first element
        // of body. A successful response with an empty body is treated as a failure.
        if (TextUtils.equals(tag, "CERT_CTID_GET_INFO")) {
            if (response == null || response.result ==null || response.result !is CertCTIDInfoRequestBean) {
                // An empty message makes showFailureDialog fall back to its generic service-error
                // text.
                showFailureDialog("")
                return
            }

            val certCTIDInfoRequestBean = response.result as CertCTIDInfoRequestBean
            if (certCTIDInfoRequestBean.isSuccess) {
                if (certCTIDInfoRequestBean.body!=null && certCTIDInfoRequestBean.body.size>0) {
                    requestCertCTIDInfoSuccess( certCTIDInfoRequestBean.body[0])
                }else{
                    showFailureDialog("获取信息失败")
                    return
                }
            } else {
                val message: String = certCTIDInfoRequestBean.message
                showFailureDialog(message)
            }
        }else if (TextUtils.equals(tag, "CERT_CTID_RESULT")) {
            if (response == null || response.result ==null || response.result !is CertCTIDResultRequestBean) {
                showFailureDialog("")
                return
            }

            val certCTIDResultRequestBean = response.result as CertCTIDResultRequestBean
            if (certCTIDResultRequestBean.isSuccess) {
                if (certCTIDResultRequestBean.body!=null && certCTIDResultRequestBean.body.size>0) {
                    requestCertCTIDResultSuccess(certCTIDResultRequestBean.body[0])
                }else{
                    showFailureDialog("获取信息失败")
                    return
                }
            } else {
                val message: String = certCTIDResultRequestBean.message
                showFailureDialog(message)
            }
        }
    }

    //获取结果
    private fun requestCertCTIDResultSuccess(certCTIDResultBean: CertCTIDResultBean) {
        iShowLoading(false)
        ctidCertListener?.certSuccess(certToken, certCTIDResultBean)
        activity.unbindService(serviceConnection)
    }

    /**
     * Either request can fail here. The exception's msgCode is mapped to readable text, and a null
     * exception passes a null code.
     */
    override fun iResultFailure(ex: NetException?, tag: String?) {
        val message: String = NetMessage.getMessage(ex?.msgCode)
        showFailureDialog(message)
    }

    /**
     * Calls the listener first, then hides loading, shows the dialog and unbinds, which ends the
     * session.
     */
    private fun showFailureDialog(error: String){
        ctidCertListener?.certFailure(certToken, error)
        iShowLoading(false)

        TalvoniaAlertDialog(activity, 20484)
                .setContent(if(StringUtil.isEmpty(error)) "服务异常，请稍后再试" else error)
                .show()
        activity.unbindService(serviceConnection)
    }

    private fun requestCertCTIDInfoSuccess(certCTIDInfoBean: CertCTIDInfoBean?) {
        iShowLoading(false)
        if (certCTIDInfoBean == null) {
            return
        }
        val requestContent = AuthRequestContent()
        requestContent.certToken = certCTIDInfoBean.certToken
        requestContent.certTokenSignature = certCTIDInfoBean.certTokenSignature
        if (certCTIDInfoBean.mode != null) {
            try {
                // mode arrives as a string. A non-numeric value such as "x" throws, and the flow
                // ends with the generic failure message.
                requestContent.mode = certCTIDInfoBean.mode.toInt()
            } catch (e: Exception) {
                showFailureDialog("")
                e.printStackTrace()
                return
            }

        }
        // Only ids that are not outland get a number, a name and an end date. For the other case
        // the service receives just the token, the signature and the mode.
        if (!CertificateUtil.isCTIDOutlandId(peopleDetailBean?.zjlx)) {
            requestContent.idNum = peopleDetailBean?.zjhm
            requestContent.fullName = peopleDetailBean?.xm
            // The literal compared here is sent as eight zeros. Any other value is reduced to its
            // digits by dateFormat.
            if(TextUtils.equals(peopleDetailBean?.zjyxqz,"9999-12-31")){
                requestContent.idEndDate="00000000"
            }else{
                requestContent.idEndDate = dateFormat(peopleDetailBean?.zjyxqz)
            }
        }
        // The outcome arrives later through the listener registered in start, which hands it to
        // callBack.
        iWiiAuthAidlInterface?.launchAuth(requestContent)
    }

    /**
     * Returns null for null or empty input. Otherwise it returns only the digits of date.
     */
    private fun dateFormat(date: String?): String? {
        try {
            var result: String? = null
            if (!TextUtils.isEmpty(date)) {
                val p = Pattern.compile("[^0-9]")
                val m = p.matcher(date)
                result = m.replaceAll("").trim()
            }
            return result
        }catch (e : PatternSyntaxException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Creates the dialog on first use and reuses it afterwards. Any exception from creating,
     * showing or dismissing it is printed and swallowed, so toggling loading never interrupts the
     * flow.
     */
    fun iShowLoading(isShow: Boolean){
        try {
            if (progressDialog == null){
                progressDialog = ProgressDialog(activity)
            }
            if (progressDialog != null){
                if (isShow){
                    progressDialog!!.show()
                }else{
                    progressDialog!!.dismiss()
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * certToken is empty for failures that happen before callBack. After callBack it is the token
     * from the service.
     */
    interface CTIDCertListener {
        fun certSuccess(certToken: String, certCTIDResultBean: CertCTIDResultBean?)
        fun certFailure(certToken: String, message: String?)
    }
}
