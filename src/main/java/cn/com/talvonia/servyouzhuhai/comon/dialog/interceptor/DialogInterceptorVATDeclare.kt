/*
 * A chain step that sends up to two requests through the same listener, told apart by tag. The
 * first is a declared-status query. Only when that reports undeclared is the declaration details
 * query sent. The details are stored before the dialog opens, and every other outcome ends the
 * step at once with onFinish(true) so the chain moves on.
 */
package cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor

import android.app.Activity

import cn.com.talvonia.servyouzhuhai.comon.dialog.define.IDialogInterceptor
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.NetTag
import cn.com.talvonia.servyouzhuhai.comon.operations.PreferencesVATDeclare
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.DeclareDialog

import com.app.baseframework.net.NetResponse
import com.app.baseframework.net.bean.NetException
import com.app.baseframework.net.define.INetResultListener

import org.json.JSONObject

/**
 * Interceptor that reminds the selected company of this period's VAT declaration: when the server's declared
 * info (VAT_INFO) says it has not declared yet, the declaration's details (VAT_DECLARE: teaching video,
 * declaration page...) are stored in PreferencesVATDeclare and DeclareDialog shows them. Skipped without a
 * company, or once the user chose not to be reminded again.
 */
class DialogInterceptorVATDeclare(val activity: Activity) : IDialogInterceptor(), INetResultListener {

    /**
     * Created on the first show and reused afterwards.
     */
    private var dialog: DeclareDialog? = null

    override fun getInterceptorID(): String {
        return javaClass.name
    }

    override fun isNeedLogin(): Boolean {
        return true
    }

    override fun onStart() {
        // With no selected company, or with reminders turned off, the step ends before any request
        // is sent.
        if (UserInfoManager.getInstance().onGetSelectedCompany() == null || UserInfoManager.getInstance().getVATIgnore()) {
            onFinish(true)
            return
        }
        NetMethods.doQueryVATInfo(NetTag.VAT_INFO, UserInfoManager.getInstance().onGetTCG(), this)
    }

    override fun iResultStart(tag: String?) {
    }

    override fun iResultSuccess(netResponse: NetResponse<*>?, tag: String?) {
        try {
            // A null response, or a result that is not JSON, throws here. The catch logs it and
            // the step ends below.
            val json = JSONObject(netResponse!!.result.toString())
            // Only sbbz equal to "N" starts the second request. Any other value, or success false,
            // ends the step.
            if (json.optBoolean("success") && tag == NetTag.VAT_INFO && json.optString("sbbz") == "N") {
                NetMethods.doQueryVATDeclare(NetTag.VAT_DECLARE, UserInfoManager.getInstance().onGetTCG(), this)
                return
            }
            if (json.optBoolean("success") && tag == NetTag.VAT_DECLARE) {
                // Stored before the dialog opens, so the details are already in
                // PreferencesVATDeclare when it shows.
                PreferencesVATDeclare.setData(json.toString())
                onShowDialog()
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached by every path that neither sends a second request nor shows the dialog.
        onFinish(true)
    }

    override fun iResultFailure(netException: NetException?, tag: String?) {
        // If either request fails, the step ends without a dialog.
        onFinish(true)
    }

    override fun onDismissDialog() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onShowDialog() {
        // Nothing is shown while the activity is finishing.
        if (!activity.isFinishing) {
            if (dialog == null) {
                // The dialog gets the chain's listener, not this step.
                dialog = DeclareDialog(activity).setIDialogInterceptorListener(mIDialogInterceptorListener)
            }
            dialog?.let {
                // The check keeps a repeated call from showing the dialog twice.
                if (!it.isShowing) {
                    it.show()
                }
            }
        }
    }
}
