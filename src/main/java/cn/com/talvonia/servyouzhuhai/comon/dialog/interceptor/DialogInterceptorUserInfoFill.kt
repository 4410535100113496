/*
 * Checks whether the logged-in user's profile is missing information and, if so, shows a
 * non-cancelable dialog that sends them to a web page to fill it in. onStart skips the request
 * entirely when not logged in; otherwise the requestCheckUser callback parses the result and calls
 * either onShowDialog or onFinish(true). Unlike the other paths, the dialog's button never calls
 * onFinish, and the dialog is reused across calls. isByLogin, set through the second constructor,
 * makes the first dialog build open the fill page at once. dismiss and isShow let outside callers
 * hide or query the dialog.
 */
package cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor

import android.app.Activity
import android.os.Bundle

import cn.com.talvonia.servyouzhuhai.activity.login.bean.UserInfoFillBean
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue
import cn.com.talvonia.servyouzhuhai.comon.dialog.define.IDialogInterceptor
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.tools.UrlUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog

import com.app.baseframework.net.NetResponse
import com.app.baseframework.net.bean.NetException
import com.app.baseframework.net.define.INetResultListener
import com.app.baseframework.util.JsonUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.app.baseframework.util.activityswitch.SwitchController

import org.json.JSONObject

class DialogInterceptorUserInfoFill : IDialogInterceptor {

    val activity: Activity
    private var dialog: TalvoniaAlertDialog? = null
    private var isByLogin: Boolean = false  //是否通过登录页进来的

    constructor(activity: Activity) {
        this.activity = activity
    }

    /**
     * Chains to the primary constructor, then replaces the false default of isByLogin.
     */
    constructor(activity: Activity,isByLogin: Boolean) : this(activity) {
        this.isByLogin = isByLogin
    }


    fun dismiss(){
        onDismissDialog()
    }

    override fun getInterceptorID(): String {
        return this.javaClass.name
    }

    override fun isNeedLogin(): Boolean {
        return true
    }

    override fun onStart() {
        // When logged out, the interceptor finishes at once with onFinish(true) and makes no
        // network call.
        if (UserInfoManager.getInstance().onGetLoginStatus()){
            NetMethods.requestCheckUser("",UserInfoManager.getInstance().userID,object : INetResultListener{
                override fun iResultSuccess(netResponse: NetResponse<*>?, tag: String?) {
                    try {
                        if (netResponse != null && netResponse.result != null){
                            // The result is parsed as JSON, and its "body" string, which optString
                            // gives as an empty string when the field is absent, is deserialised
                            // by Gson into a list of UserInfoFillBean.
                            val body = JSONObject(netResponse.result.toString()).optString("body")
                            var data = JsonUtil.getClazzByGson(body, UserInfoFillBean::class.java) as List<UserInfoFillBean>
                            // Only the first element is read: sfxyh equal to 1 shows the dialog,
                            // and any other value, such as 0, finishes with true.
                            if (data[0].sfxyh == 1){
                                this@DialogInterceptorUserInfoFill.onShowDialog()
                            }else{
                                this@DialogInterceptorUserInfoFill.onFinish(true)
                            }
                        }
                    }catch (e : Exception){
                        e.printStackTrace()
                        this@DialogInterceptorUserInfoFill.onFinish(true)
                    }
                }

                override fun iResultStart(tag: String?) {

                }

                // A network failure ends the interceptor the same way as a user whose profile
                // needs no filling.
                override fun iResultFailure(netException: NetException?, tag: String?) {
                    this@DialogInterceptorUserInfoFill.onFinish(true)
                }
            })
        }else{
            onFinish(true)
        }
    }

    fun isShow() : Boolean{
        // Returns false when the dialog has never been built.
        return dialog != null && dialog!!.isShowing
    }

    override fun onDismissDialog() {
        dialog?.let {
            if (it.isShowing){
                it.dismiss()
            }
        }
    }

    override fun onShowDialog() {
        if (!activity.isFinishing){
            if (dialog == null){
                dialog = TalvoniaAlertDialog(activity,TalvoniaAlertDialog.TYPE_CONFIRM_NO_CANCEL)
                dialog?.apply {
                    setAutoCancel(false)
                    setContent("尊敬的纳税人您好，您当前用户信息部分暂缺，请及时补充相关信息。")
                    setConfrimText("确定")
                    setOnTalvoniaDialogClickListener(object : TalvoniaAlertDialog.OnTalvoniaDialogClick{
                        override fun onClickPositive() {
                            goToInfoFillPage()
                        }
                    })
                    // Marks the dialog non-cancelable, which leaves the confirm button as its only
                    // action.
                    setCancelable(false)
                    // This runs while the dialog is first being built and before show, so a caller
                    // coming from login is sent straight to the fill page; later calls reuse the
                    // dialog and skip this step.
                    if (isByLogin){
                        goToInfoFillPage()
                    }
                }

            }

            dialog?.let {
                if (!it.isShowing){
                    it.show()
                }
            }
        }
    }

    private fun goToInfoFillPage(){
        var url = ConstantValue.BUREAU_NET_ADDRESS+ "/bsfwtweb/gggn/PageJump_initPage.do?target=yhxxbc&isNeedNsr=N"
        // The lt value from UrlUtil.getRuleLt is joined with "&" or "?" depending on whether the
        // URL already has a query string.
        url = if (url.contains("?")){
            UrlUtil.urlMosaic(url, "&lt=" + UrlUtil.getRuleLt())
        } else {
            UrlUtil.urlMosaic(url, "?lt=" + UrlUtil.getRuleLt())
        }

        // The session value from onGetTCG is appended as tgc with a plain "&", which relies on the
        // query string already present.
        url += "&tgc=" + UserInfoManager.getInstance().onGetTCG()
        val bundle = Bundle()

        bundle.putString("url", url)
        bundle.putString("title", "信息补充")
        // Opens the web activity with the URL and title in the bundle under the keys "url" and
        // "title", tagged with request code 1001.
        SwitchController.switchActivity(AcSwitchBean.obtain()
                .addContext(activity)
                .addActivity(TaxWebActivity::class.java)
                .addBundle(bundle)
                .addRequestCode(1001))
    }
}
