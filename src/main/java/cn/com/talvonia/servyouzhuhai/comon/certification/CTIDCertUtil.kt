/*
 * Runs a CTID identity check by binding the identity SDK's AIDL service within the app's own
 * package, then alternating between that SDK and two backend requests. The flow is startCert
 * storing the check's state and binding, then onServiceConnected calling start, which registers
 * the result callback and requests signed token data (CERT_CTID_GET_INFO).
 * requestCertCTIDInfoSuccess launches the SDK check, and callBack sends the SDK's cert token back
 * (CERT_CTID_RESULT); requestCertCTIDResultSuccess then saves the success, reports it and notifies
 * the listener. The fields set by startCert are read by every later step, so one instance serves
 * one check at a time. Most failure paths end in showFailureDialog, which hides loading, shows an
 * error and unbinds.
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
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog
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

import java.util.Locale
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

/**
 * 描述：CTID认证工具类
 */
class CTIDCertUtil(activity: Activity, private var tgc: String?) : INetResultListener {

    /**
     * Set from the binder in onServiceConnected and cleared on disconnect; start and
     * requestCertCTIDInfoSuccess check it for null before use.
     */
    internal var iWiiAuthAidlInterface: IWiiAuthAidlInterface? = null
    internal var activity: Activity
    private var ctidCertListener: CTIDCertListener? = null
    /**
     * Filled only when callBack runs, so a failure report sent before the SDK returns carries an
     * empty token.
     */
    private var certToken: String = ""
    /**
     * When true, the outcome is reported to the backend with slcgbz Y on success or N on a
     * face-check failure, together with gndm.
     */
    private var isHighRisk: Boolean = false
    private var gndm: String? = null
    /**
     * When true, requestCertCTIDResultSuccess skips the requestCertSuccess report but still saves
     * local state and notifies the listener.
     */
    private var isNewOrUpdateCert: Boolean = false
    //认证的人员信息
    private var peopleDetailBean: PeopleDetailBean? = null

    /**
     * Created lazily by iShowLoading and reused for every show and dismiss.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Called only on the success path, after the backend result request succeeds.
     */
    interface CTIDCertListener {
        fun certSuccess(certToken: String, certCTIDResultBean: CertCTIDResultBean?)
    }

    init {
        this.activity = activity
    }

    /**
     * Plain check: not high risk, no gndm, and success is reported.
     */
    fun startCert(peopleDetailBean: PeopleDetailBean, ctidCertListener: CTIDCertListener) {
        startCert(peopleDetailBean, false, null, ctidCertListener)
    }

    fun startCert(
        peopleDetailBean: PeopleDetailBean,
        isHighRisk: Boolean,
        gndm: String?,
        ctidCertListener: CTIDCertListener
    ) {
        // High-risk variant; isNewOrUpdateCert is false, so success is reported.
        startCert(false, peopleDetailBean, isHighRisk, gndm, ctidCertListener)
    }

    fun startCert(
        isNewOrUpdateCert: Boolean,
        peopleDetailBean: PeopleDetailBean,
        ctidCertListener: CTIDCertListener
    ) {
        // Not high risk, so no slcgbz or gndm is sent.
        startCert(isNewOrUpdateCert, peopleDetailBean, false, null, ctidCertListener)
    }

    /**
     * 服务绑定成功后开始认证
     */
    internal fun start() {
        // A connection that yielded no binder is treated like a face-check failure (flag true), so
        // high-risk checks report slcgbz N.
        if (iWiiAuthAidlInterface == null) {
            showFailureDialog(true, "CTID服务绑定失败")
            return
        }
        //境外人员认证
        if (CertificateUtil.isCTIDOutlandId(this.peopleDetailBean!!.zjlx)) {
            // The callback type follows zjlx: outland document types use the Nia callback, others
            // the Id callback; both funnel into callBack on the UI thread because it shows dialogs
            // and starts requests.
            iWiiAuthAidlInterface!!.setNiaAuthResultCallback(object : INiaAuthAidlListener.Stub() {
                override fun onResult(authResultContent: AuthResultContent?) {
                    activity.runOnUiThread { callBack(authResultContent) }
                }
            })
        } else {
            //实名认证，SDK的回调
            iWiiAuthAidlInterface!!.setIdAuthResultCallback(object : IIdAuthAidlListener.Stub() {
                override fun onResult(authResultContent: AuthResultContent?) {
                    activity.runOnUiThread { callBack(authResultContent) }
                }
            })
        }

        //设置SDK配置
        val bean = WiiAuthConfigBean().setIsDebugMode(false)
        // The config is set here, before the backend reply that leads to launchAuth.
        iWiiAuthAidlInterface!!.setWiiAuthConfig(bean)

        //调后台实名认证接口，获取信息
        iShowLoading(true)
        // The tag routes the reply in iResultSuccess and iResultFailure; the request body is the
        // whole people bean as JSON.
        NetMethods.requestCertCTIDInfo(
            "CERT_CTID_GET_INFO",
            JsonUtil.getJsonStringByGson(peopleDetailBean),
            this
        )
    }

    /**
     * 绑定CTID服务，绑定成功后开始认证
     * @param isNewOrUpdateCert 为true时不上报认证成功
     * @param peopleDetailBean
     * @param ctidCertListener
     */
    fun startCert(
        isNewOrUpdateCert: Boolean,
        peopleDetailBean: PeopleDetailBean,
        isHighRisk: Boolean,
        gndm: String?,
        ctidCertListener: CTIDCertListener
    ) {
        // State is stored before binding because start and every later callback read these fields
        // instead of parameters.
        this.isNewOrUpdateCert = isNewOrUpdateCert
        this.peopleDetailBean = peopleDetailBean
        this.isHighRisk = isHighRisk
        this.gndm = gndm

        this.ctidCertListener = ctidCertListener
        // The action plus setPackage makes the intent explicit to this app's package;
        // BIND_AUTO_CREATE creates the service if it is not running, and start runs only once the
        // connection arrives.
        val intent = Intent("android.intent.action.wiiauth.service") // SDK服务的Action
        intent.setPackage(activity.packageName)
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    // 建立服务连接
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            iWiiAuthAidlInterface = null
        }

        override fun onServiceConnected(
            name: ComponentName?,
            service: IBinder?
        ) {
            // 将调用对象转化为服务接口对象
            iWiiAuthAidlInterface = IWiiAuthAidlInterface.Stub.asInterface(service)
            // Posted to the UI thread because start may show the loading or failure dialog.
            activity.runOnUiThread(Runnable {
                start()
            })
        }
    }

    // SDK认证结果回调
    internal fun callBack(authResultContent: AuthResultContent?) {
        // A null SDK result is treated as a face-check failure.
        if (authResultContent == null) {
            showFailureDialog(true, "CTID信息获取失败")
            return
        }
        val retCode = authResultContent.retCode
        val retMessage = authResultContent.retMessage
        val certToken = authResultContent.certToken
        val info = String.format(Locale.CHINA, "调试：\n\n 返回码: %d\n\n 返回信息: %s", retCode, retMessage)

        Log.d("CTIDCertUtil", info)

        // Stored before the code check so a failure report for a high-risk check includes the
        // token the SDK returned.
        this.certToken = certToken

        // For example retCode 10000 sends {"certToken": token} to the backend; any other code,
        // such as a user cancel, shows retMessage directly.
        if (retCode == 10000) {
            iShowLoading(true)
            //code = 10000 为认证成功
            val paramMap = HashMap<String, String>()
            paramMap["certToken"] = certToken
            NetMethods.requestCertCTIDResult(
                "CERT_CTID_RESULT",
                JsonUtil.getJsonStringByGson(paramMap),
                this
            )
        } else {
            showFailureDialog(true, retMessage)
        }
    }

    /**
     * Loading is driven by iShowLoading calls elsewhere, so nothing is needed at request start.
     */
    override fun iResultStart(tag: String?) {

    }

    override fun iResultSuccess(response: NetResponse<*>?, tag: String?) {
        // Failures on the info request pass false (no face-check failure report, the SDK was not
        // launched), while failures on the result request pass true.
        if (TextUtils.equals(tag, "CERT_CTID_GET_INFO")) {
            //获取信息
            if (response != null && response.result != null && response.result is CertCTIDInfoRequestBean) {
                val requestBean = response.result as CertCTIDInfoRequestBean
                if (requestBean.isSuccess) {
                    if (requestBean.body != null && requestBean.body!!.size > 0) {
                        // Only the first body element is used; an empty list counts as failure.
                        requestCertCTIDInfoSuccess(requestBean.body!![0])
                    } else {
                        showFailureDialog(false, "获取信息失败")
                    }
                } else {
                    val message = requestBean.message
                    showFailureDialog(false, message)
                }
            } else {
                showFailureDialog(false, "")
            }
        } else if (TextUtils.equals(tag, "CERT_CTID_RESULT")) {
            //获取结果
            if (response != null && response.result != null && response.result is CertCTIDResultRequestBean) {
                val requestBean = response.result as CertCTIDResultRequestBean
                if (requestBean.isSuccess) {
                    if (requestBean.body != null && requestBean.body!!.size > 0) {
                        requestCertCTIDResultSuccess(requestBean.body!![0])
                    } else {
                        showFailureDialog(true, "获取信息失败")
                    }
                } else {
                    val message = requestBean.message
                    showFailureDialog(true, message)
                }
            } else {
                showFailureDialog(true, "")
            }
        }
    }

    /**
     * Any tag other than CERT_CTID_GET_INFO, which here means CERT_CTID_RESULT, is treated as a
     * face-check failure.
     */
    override fun iResultFailure(ex: NetException?, tag: String?) {
        if (TextUtils.equals(tag, "CERT_CTID_GET_INFO")) {
            showFailureDialog(false, NetMessage.getMessage(ex?.getMsgCode()))
        } else {
            showFailureDialog(true, NetMessage.getMessage(ex?.getMsgCode()))
        }
    }

    //获取结果成功
    private fun requestCertCTIDResultSuccess(certCTIDResultBean: CertCTIDResultBean?) {
        // Success saves the current time and marks the cert type locally before any report.
        iShowLoading(false)
        //认证成功 保存当前信息
        LocalStorageUtil.setAliCertTime(System.currentTimeMillis())
        UserInfoManager.getInstance().onSaveCertType(true)
        //非新增或更新认证时上报认证成功
        if (!isNewOrUpdateCert) {
            val paramMap = HashMap<String, String?>()
            paramMap["tgc"] = tgc
            // bizNo is sent empty and rzlx fixed to ctid, matching the failure report in
            // showFailureDialog.
            paramMap["bizNo"] = ""
            paramMap["rzlx"] = "ctid"
            paramMap["zjhm"] = peopleDetailBean?.zjhm
            paramMap["zjlx"] = peopleDetailBean?.zjlx
            paramMap["certToken"] = certToken
            if (isHighRisk) {
                paramMap["slcgbz"] = "Y"
                paramMap["gndm"] = gndm
            }
            // Sent with an empty tag and no listener, so its reply is not handled by this class.
            NetMethods.requestCertSuccess(
                "",
                JsonUtil.getJsonStringByGson(paramMap),
                tgc,
                null
            )
        }
        // The listener is notified before unbinding.
        ctidCertListener?.certSuccess(certToken, certCTIDResultBean)
        activity.unbindService(serviceConnection)
    }

    /**
     * isFlushFaceFailure marks failures after the SDK stage; combined with isHighRisk it sends a
     * slcgbz N report before the dialog, e.g. a bad retCode on a high-risk check reports N and
     * then shows retMessage.
     */
    private fun showFailureDialog(isFlushFaceFailure: Boolean, error: String?) {
        //判断是否上传刷脸失败
        if (isFlushFaceFailure && isHighRisk) {
            val paramMap = HashMap<String, String?>()
            paramMap["tgc"] = tgc
            paramMap["bizNo"] = ""
            paramMap["rzlx"] = "ctid"
            paramMap["zjhm"] = peopleDetailBean?.zjhm
            paramMap["zjlx"] = peopleDetailBean?.zjlx
            paramMap["certToken"] = certToken
            paramMap["slcgbz"] = "N"
            paramMap["gndm"] = gndm
            NetMethods.requestCertSuccess(
                "",
                JsonUtil.getJsonStringByGson(paramMap),
                tgc,
                null
            )
        }
        iShowLoading(false)
        val talvoniaAlertDialog =
            TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_ERROR)
        // An empty or null error falls back to the generic service error text.
        talvoniaAlertDialog.setContent(if (StringUtil.isEmpty(error)) "服务异常，请稍后再试" else error)
        talvoniaAlertDialog.show()
        activity.unbindService(serviceConnection)
    }

    //请求信息成功
    private fun requestCertCTIDInfoSuccess(certCTIDInfoBean: CertCTIDInfoBean?) {
        // A null bean only hides loading: no dialog is shown and the service stays bound.
        iShowLoading(false)
        //交互封装包数据
        if (certCTIDInfoBean != null) {
            val requestContent = AuthRequestContent()
            requestContent.certToken = certCTIDInfoBean.certToken
            requestContent.certTokenSignature = certCTIDInfoBean.certTokenSignature
            if (certCTIDInfoBean.mode != null) {
                // The SDK request is filled in order: token and signature, then mode, then
                // personal data.
                try {
                    // mode arrives as a string; a non-numeric value shows the failure dialog and
                    // the check is not started.
                    requestContent.mode = certCTIDInfoBean.mode!!.toInt()
                } catch (e: Exception) {
                    showFailureDialog(
                        true, ""
                    )
                    e.printStackTrace()
                    return
                }

            }

            val peopleDetailBean = this.peopleDetailBean
            //非境外人员
            if (!CertificateUtil.isCTIDOutlandId(peopleDetailBean?.zjlx)) {
                // 证件号码
                requestContent.idNum = peopleDetailBean?.zjhm
                // 持证人的实名信息
                requestContent.fullName = peopleDetailBean?.xm
                // 证件有效期
                if (TextUtils.equals(peopleDetailBean?.zjyxqz, "9999-12-31")) {
                    //长期有效 传00000000
                    requestContent.idEndDate = "00000000"
                } else {
                    // Example: "2030-05-01" becomes "20300501"; the "9999-12-31" value above is
                    // sent as "00000000" instead.
                    requestContent.idEndDate = dateFormat(peopleDetailBean?.zjyxqz)
                }
            }
            // 启动认证
            if (iWiiAuthAidlInterface != null) {
                // If the service disconnected while the info request was running, nothing is
                // launched and no dialog is shown.
                iWiiAuthAidlInterface!!.launchAuth(requestContent)
            }
        }
    }

    /**
     * 格式化时间："yyyy-MM-dd" -> "yyyyMMdd"
     */
    fun dateFormat(date: String?): String? {
        // Every non-digit character is removed, so "2030-05-01" and "2030/05/01" both give
        // "20300501"; null or empty input returns null.
        if (!TextUtils.isEmpty(date)) {
            try {
                val pat = Pattern.compile("[^0-9]")
                val mat = pat.matcher(date)
                return mat.replaceAll("").trim { it <= ' ' }
            } catch (e: PatternSyntaxException) {
                e.printStackTrace()
            }

        }
        return null
    }

    /**
     * The dialog is created on first use; any exception from show or dismiss is printed and
     * swallowed so the flow continues.
     */
    fun iShowLoading(isShow: Boolean) {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(activity)
            }
            if (progressDialog != null) {
                if (isShow) {
                    progressDialog!!.show()
                } else {
                    progressDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
