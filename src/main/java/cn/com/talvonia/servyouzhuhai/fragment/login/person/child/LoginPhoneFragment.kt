/*
 * Fills the bean with the phone login type and sjhm taken from the phone field. The account is
 * sent as the second argument of RequestLoginSmsCode, with the third null, and false is passed as
 * countDownChecksAccount.
 */
package cn.com.talvonia.servyouzhuhai.fragment.login.person.child

import android.view.View
import android.widget.EditText

import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean
import cn.com.talvonia.servyouzhuhai.activity.login.define.IViewLogin
import cn.com.talvonia.servyouzhuhai.comon.net.NetTag
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestLoginSmsCode
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.PhoneFilter

import com.example.servyouappzhuhai.R

/**
 * Login form for a mobile number with its password, or with the last six characters of the
 * holder's identity number and an SMS code.
 */
class LoginPhoneFragment : LoginCheckTypeFragment(R.layout.fragment_login_phone, R.id.et_login_phone, PhoneFilter(), false) {

    /**
     * The identity field is registered with MeditorView but shown only in SMS code mode, so it has
     * to be non-empty only then.
     */
    override val codeOnlyFieldIds = intArrayOf(R.id.et_login_identity)

    override fun fillLogin(loginBean: LoginRequestBean, root: View) {
        loginBean.loginType = IViewLogin.LOGIN_TYPE_PHONE
        loginBean.sjhm = root.findViewById<EditText>(R.id.et_login_phone).text.toString()
        // zjhm is sent only with the SMS code way; in password mode the hidden field's text is
        // left out.
        if (checkType == IViewLogin.CHECK_TYPE_CODE) {
            loginBean.zjhm = root.findViewById<EditText>(R.id.et_login_identity).text.toString()
        }
    }

    override fun requestSmsCode(account: String) {
        RequestLoginSmsCode(NetTag.LOGIN_PHONE_SMS_CODE, account, null).setOnResponseListener(this).startRequest()
    }
}
