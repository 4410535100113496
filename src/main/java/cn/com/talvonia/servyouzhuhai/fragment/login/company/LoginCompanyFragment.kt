/*
 * Runs the company-account login form, which collects a credit code (shxydm), a user name or
 * mobile number and a password, then packs them into a LoginRequestBean for the hosting activity's
 * IViewLogin.onLogin. betweenCreateView stores the root view and calls initView, which wires the
 * click listeners and prefills the two EditSpinner fields. onViewCreated then loads the saved
 * input history and registers all three fields with a MeditorView, which enables the login button
 * only while onCheckView accepts each field. initUserEdit can run before or after the view exists,
 * because it keeps its values in fields that initView and initEditHistory read later. The
 * lifecycle overrides wrap their super calls with NBS tracing calls.
 */
package cn.com.talvonia.servyouzhuhai.fragment.login.company

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean
import cn.com.talvonia.servyouzhuhai.activity.login.define.IViewLogin
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseFragment
import cn.com.talvonia.servyouzhuhai.comon.preferences.PreferencesDataManager
import cn.com.talvonia.servyouzhuhai.comon.view.mediator.MeditorView
import cn.com.talvonia.servyouzhuhai.comon.view.spinner.EditSpinner

import com.example.servyouappzhuhai.R
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit

import java.util.regex.Pattern

@NBSInstrumented
class LoginCompanyFragment : TaxBaseFragment(), MeditorView.OnCheckViewListener {

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * Stays null until betweenCreateView runs, and initUserEdit checks it to decide whether the
     * views can be written yet.
     */
    var rootView: View? = null
    /**
     * Prefill values start as "" but initUserEdit may set them to null, so every read below falls
     * back with ?: "".
     */
    var shxydm: String? = ""
    var username: String? = ""
    /**
     * History lists are filled from PreferencesDataManager in initEditHistory and passed to the
     * EditSpinners as their suggestions.
     */
    var shxydmList: List<String>? = null
    var usernameList: List<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        NBSFragmentSession.fragmentOnCreateViewBegin(javaClass.getName(),
                "cn.com.talvonia.servyouzhuhai.fragment.login.company.LoginCompanyFragment",
                container)
        // Inflation is left to the base class with this fragment's layout id, and the NBS
        // begin/end calls bracket it.
        val onCreateView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_login_company)
        NBSFragmentSession.fragmentOnCreateViewEnd(javaClass.getName(),
                "cn.com.talvonia.servyouzhuhai.fragment.login.company.LoginCompanyFragment")
        return onCreateView
    }

    override fun betweenCreateView(rootView: View) {
        super.betweenCreateView(rootView)
        this.rootView = rootView
        initView(rootView)
    }

    /**
     * 初始化内容
     */
    private fun initView(rootView: View) {
        rootView.findViewById<Button>(R.id.btn_login_enter).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tv_login_forget_password).setOnClickListener(this)//忘记密码
        rootView.findViewById<TextView>(R.id.tv_login_register).setOnClickListener(this)//立即注册
        // Reading the fields here lets values given to initUserEdit before the view existed show
        // up once it is built.
        rootView.findViewById<EditSpinner>(R.id.et_login_company_shxydm).setText(shxydm ?: "")
        rootView.findViewById<EditSpinner>(R.id.et_login_user).setText(username ?: "")
    }

    fun initUserEdit(shxydm: String?, username: String?) {
        this.shxydm = shxydm
        this.username = username
        // When rootView is still null, only the fields change and initView applies them later.
        rootView?.also {
            it.findViewById<EditSpinner>(R.id.et_login_company_shxydm).setText(shxydm)
            it.findViewById<EditSpinner>(R.id.et_login_user).setText(username)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initEditHistory()
        initEditText()
        // The password visibility checkbox shares onClick with the other views, which handles it
        // in the iv_login_password_secret branch.
        this.view!!.findViewById<CheckBox>(R.id.iv_login_password_secret).setOnClickListener(this)
    }

    private fun initEditHistory() {
        //初始化editText 输入历史
        shxydmList = PreferencesDataManager.getInstance().getLoginCompanyShxydmList()
        usernameList = PreferencesDataManager.getInstance().getLoginUsernameList()
        // Each spinner gets its current value together with its history list.
        view!!.findViewById<EditSpinner>(R.id.et_login_company_shxydm).initData(shxydm
                ?: "", shxydmList)
        view!!.findViewById<EditSpinner>(R.id.et_login_user).initData(username
                ?: "", usernameList)
    }

    override fun onClick(v: View) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v)

        // The casts below require the hosting activity to implement IViewLogin, and otherwise a
        // ClassCastException is thrown.
        when (v.id) {
            R.id.tv_login_forget_password -> (activity as IViewLogin).onToForgetPassword()
            R.id.tv_login_register -> (activity as IViewLogin).onToRegister()
            R.id.iv_login_password_secret -> {
                // An unchecked box masks the password and a checked box shows it as plain text.
                if (!view!!.findViewById<CheckBox>(R.id.iv_login_password_secret).isChecked) {
                    view!!.findViewById<EditText>(R.id.et_login_password).setInputType(
                            InputType.TYPE_CLASS_TEXT or
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    view!!.findViewById<EditText>(R.id.et_login_password).setInputType(
                            InputType.TYPE_CLASS_TEXT or
                                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // After the input type changes, the caret is placed after the last character so
                // that typing continues at the end.
                view!!.findViewById<EditText>(R.id.et_login_password).setSelection(view!!.findViewById<EditText>(R.id.et_login_password).text.toString().length);
            }
            R.id.btn_login_enter -> {
                val request = LoginRequestBean()
                request.shxydm = view!!.findViewById<EditSpinner>(R.id.et_login_company_shxydm).text.toString()
                request.password = view!!.findViewById<EditText>(R.id.et_login_password).text.toString()

                // A user entry that passes isMobile is sent as sjhm and anything else as username;
                // for example "13800138000" goes to sjhm, while "admin" goes to username.
                if (isMobile(view!!.findViewById<EditSpinner>(R.id.et_login_user).text.toString())) {
                    request.sjhm = view!!.findViewById<EditSpinner>(R.id.et_login_user).text.toString()
                } else {
                    request.username = view!!.findViewById<EditSpinner>(R.id.et_login_user).text.toString()
                }

                // Each request built by this form carries the same fixed loginType.
                request.loginType = "6"
                (activity as IViewLogin).onLogin(request)
            }
        }
        NBSActionInstrumentation.onClickEventExit();

    }

    /**
     * Null or empty input returns false. Otherwise the whole string must be exactly 11 digits
     * starting with 1: "12345678901" matches, while a 10-digit string or one with a "+86" prefix
     * does not.
     */
    fun isMobile(mobileStr: String?): Boolean {
        if (TextUtils.isEmpty(mobileStr)) return false
        val p =
                Pattern.compile("^(1[0-9])\\d{9}$")
        val m = p.matcher(mobileStr)
        return m.matches()
    }

    /**
     * 初始化输入框
     */
    private fun initEditText() {
        // The three fields are registered with the mediator, which asks onCheckView about each of
        // them and reports the combined result to the enable listener.
        val meditorView = MeditorView.obtain()
        meditorView.addView(view!!.findViewById<EditSpinner>(R.id.et_login_company_shxydm))
        meditorView.addView(view!!.findViewById<EditSpinner>(R.id.et_login_user))
        meditorView.addView(view!!.findViewById<EditText>(R.id.et_login_password))
        meditorView.setOnCheckViewListener(this)

        meditorView.setOnEnableListener(object : MeditorView.onEnableListener {
            override fun onEnable(enable: Boolean) {
                // Login is possible only while the mediator reports every registered field as
                // valid.
                view!!.findViewById<Button>(R.id.btn_login_enter).isEnabled = enable
            }
        })
    }

    /**
     * A field passes when its text is not the empty string, so whitespace alone still counts as
     * filled, and any other view id fails. The cast to EditText also covers the EditSpinner
     * fields.
     */
    override fun onCheckView(v: View): Boolean {
        return when (v.id) {
            R.id.et_login_company_shxydm -> (v as EditText).text.toString() != ""
            R.id.et_login_password -> (v as EditText).text.toString() != ""
            R.id.et_login_user -> (v as EditText).text.toString() != ""
            else -> {
                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate so that the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(javaClass.getName())
        super.onCreate(savedInstanceState)
        NBSFragmentSession.fragmentOnCreateEnd(javaClass.getName())
    }

    override fun onPause() {
        // The session pause is reported together with the current visibility before the base class
        // pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(javaClass.getName(), isVisible)
        super.onPause()
    }

    override fun onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(javaClass.getName(),
                "cn.com.talvonia.servyouzhuhai.fragment.login.company.LoginCompanyFragment")
        super.onResume()
        NBSFragmentSession.fragmentSessionResumeEnd(javaClass.getName(),
                "cn.com.talvonia.servyouzhuhai.fragment.login.company.LoginCompanyFragment")
    }

    override fun onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(javaClass.getName(),
                "cn.com.talvonia.servyouzhuhai.fragment.login.company.LoginCompanyFragment")
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(javaClass.getName(),
                "cn.com.talvonia.servyouzhuhai.fragment.login.company.LoginCompanyFragment")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // The visibility change is reported to NBS before the base class handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, javaClass.getName())
        super.setUserVisibleHint(isVisibleToUser)
    }
}
