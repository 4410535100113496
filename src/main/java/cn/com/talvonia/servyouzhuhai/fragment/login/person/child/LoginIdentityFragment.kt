/*
 * Fills the bean with the identity login type, the zjlxDm constant and zjhm taken from the
 * identity field. The account is sent as the third argument of RequestLoginSmsCode, with null as
 * the second, and the base is told to make the countdown check the account.
 */
package cn.com.talvonia.servyouzhuhai.fragment.login.person.child

import android.view.View
import android.widget.EditText

import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean
import cn.com.talvonia.servyouzhuhai.activity.login.define.IViewLogin
import cn.com.talvonia.servyouzhuhai.comon.net.NetTag
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestLoginSmsCode
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.MaxSizeFilter

import com.example.servyouappzhuhai.R

/**
 * Login form for a resident identity card number with its password, or with an SMS code sent to
 * the mobile number registered for it.
 */
class LoginIdentityFragment : LoginCheckTypeFragment(R.layout.fragment_login_identity, R.id.et_login_identity, MaxSizeFilter(18), true) {

    /**
     * This value goes into zjlxDm for every login from this form.
     */
    companion object {
        /** 居民身份证 */
        const val ZJLX_DM_IDENTITY_CARD = "201"
    }

    /**
     * Sets the same fields for both ways; LoginCheckTypeFragment then adds the password or the SMS
     * code.
     */
    override fun fillLogin(loginBean: LoginRequestBean, root: View) {
        loginBean.loginType = IViewLogin.LOGIN_TYPE_IDENTITY
        loginBean.zjlxDm = ZJLX_DM_IDENTITY_CARD
        loginBean.zjhm = root.findViewById<EditText>(R.id.et_login_identity).text.toString()
    }

    override fun requestSmsCode(account: String) {
        RequestLoginSmsCode(NetTag.LOGIN_IDENTITY_SMS_CODE, null, account).setOnResponseListener(this).startRequest()
    }
}
