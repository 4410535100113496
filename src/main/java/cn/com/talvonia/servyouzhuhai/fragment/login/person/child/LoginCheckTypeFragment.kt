/*
 * A base for person login forms, all of whose setup runs in onViewCreated. It wires the buttons to
 * onClick, binds the SMS button to the account field, creates the countdown and registers every
 * input with a MeditorView that enables the login button. showCheckType switches between the
 * password block and the code block (with the subclass's code-only fields). onClick builds a
 * LoginRequestBean from checkType and the subclass's fillLogin and hands it to the host activity.
 * A failed SMS request ends the countdown and shows the cause.
 */
package cn.com.talvonia.servyouzhuhai.fragment.login.person.child

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean
import cn.com.talvonia.servyouzhuhai.activity.login.define.IViewLogin
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseFragment
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.define.IProcessFilter
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.CountDownMeditor
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.SmsConfirmMeditor
import cn.com.talvonia.servyouzhuhai.comon.view.mediator.MeditorView

import com.example.servyouappzhuhai.R

/**
 * A person login form that checks its account field with a password or with an SMS code, switched by
 * the radio group. Subclasses give the layout, the account field and what the login and the SMS code
 * request carry. Every action is passed to the host activity, which must implement IViewLogin.
 */
abstract class LoginCheckTypeFragment(
        private val layoutId: Int,
        private val accountFieldId: Int,
        private val accountFilter: IProcessFilter,
        private val countDownChecksAccount: Boolean
) : TaxBaseFragment(), MeditorView.OnCheckViewListener, RequestBase.OnResponseListener {

    /** IViewLogin.CHECK_TYPE_PASSWORD or CHECK_TYPE_CODE, switched by the radio group. */
    var checkType: String = IViewLogin.CHECK_TYPE_PASSWORD
    /**
     * Created in onViewCreated; a click on the SMS button starts it, and a failed response
     * finishes it early.
     */
    private var countDownMeditor: CountDownMeditor? = null

    /** Fills the login type and the account fields of the chosen way. */
    protected abstract fun fillLogin(loginBean: LoginRequestBean, root: View)

    /** Starts the request for the login SMS code of this account. */
    protected abstract fun requestSmsCode(account: String)

    /** Fields shown only for the SMS code way, besides the code itself. */
    protected open val codeOnlyFieldIds: IntArray = IntArray(0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState, layoutId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_login_enter).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_login_forget_password).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_login_register).setOnClickListener(this)
        // The password eye is a CheckBox handled in onClick rather than by a checked-change
        // listener, so its state is read after the click has toggled it.
        view.findViewById<CheckBox>(R.id.iv_login_password_secret).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_login_sms_code).setOnClickListener(this)
        view.findViewById<RadioGroup>(R.id.rg_login_check_type).setOnCheckedChangeListener { _, checkedId ->
            showCheckType(if (checkedId == R.id.rb_login_check_code) IViewLogin.CHECK_TYPE_CODE else IViewLogin.CHECK_TYPE_PASSWORD)
        }
        SmsConfirmMeditor(view.findViewById(R.id.btn_login_sms_code))
                .bind(view.findViewById(accountFieldId), arrayOf(accountFilter))
        // Uses the same button and account field as the binding above. countDownChecksAccount is
        // true for the identity form and false for the phone form.
        countDownMeditor = CountDownMeditor(view.findViewById(R.id.btn_login_sms_code), view.findViewById(accountFieldId), countDownChecksAccount, 60)
        // Views go in on-screen order: account, password, any code-only fields, then the SMS code.
        // The check listener is set first, so the full first check runs when the enable listener
        // is set, and the button starts disabled while any shown field is empty.
        MeditorView.obtain().apply {
            addView(view.findViewById<EditText>(accountFieldId))
            addView(view.findViewById<EditText>(R.id.et_login_password))
            codeOnlyFieldIds.forEach { addView(view.findViewById<EditText>(it)) }
            addView(view.findViewById<EditText>(R.id.et_login_sms_code))
            setOnCheckViewListener(this@LoginCheckTypeFragment)
            setOnEnableListener(object : MeditorView.onEnableListener {
                override fun onEnable(enable: Boolean) {
                    this@LoginCheckTypeFragment.view!!.findViewById<Button>(R.id.btn_login_enter).isEnabled = enable
                }
            })
        }
        showCheckType(checkType)
    }

    private fun showCheckType(type: String) {
        checkType = type
        val byCode = type == IViewLogin.CHECK_TYPE_CODE
        view!!.findViewById<View>(R.id.ll_login_password).visibility = if (byCode) View.GONE else View.VISIBLE
        codeOnlyFieldIds.forEach { view!!.findViewById<View>(it).visibility = if (byCode) View.VISIBLE else View.GONE }
        view!!.findViewById<View>(R.id.ll_login_sms_code).visibility = if (byCode) View.VISIBLE else View.GONE
        // re-runs the check of the login button for the fields now shown
        view!!.findViewById<EditText>(accountFieldId).text = view!!.findViewById<EditText>(accountFieldId).text
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val root = view!!
        when (v.id) {
            R.id.btn_login_enter -> {
                val loginBean = LoginRequestBean()
                // fillLogin runs after checkType is known; the phone form branches on the
                // fragment's checkType inside it.
                loginBean.checkType = checkType
                fillLogin(loginBean, root)
                // Only the secret of the current way is filled, the SMS code or the password,
                // never both.
                if (checkType == IViewLogin.CHECK_TYPE_CODE) {
                    loginBean.sjyzm = root.findViewById<EditText>(R.id.et_login_sms_code).text.toString()
                } else {
                    loginBean.password = root.findViewById<EditText>(R.id.et_login_password).text.toString()
                }
                (activity as IViewLogin).onLogin(loginBean)
            }
            R.id.btn_login_sms_code -> {
                // The countdown starts before the request is sent, and onFailure finishes it
                // again.
                countDownMeditor?.startCountDown()
                // The account text goes as typed; each subclass chooses which request argument
                // carries it.
                requestSmsCode(root.findViewById<EditText>(accountFieldId).text.toString())
            }
            R.id.tv_login_forget_password -> (activity as IViewLogin).onToForgetPassword()
            R.id.tv_login_register -> (activity as IViewLogin).onToRegister()
            R.id.iv_login_password_secret -> {
                val password = root.findViewById<EditText>(R.id.et_login_password)
                // Unchecked means hidden (text class with the password variation); checked shows
                // the password as plain text.
                if (!root.findViewById<CheckBox>(R.id.iv_login_password_secret).isChecked) {
                    password.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                } else {
                    password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                password.setSelection(password.text.toString().length)
            }
        }
    }

    override fun onSuccess(tag: String?, result: Any?) {
    }

    override fun onFailure(tag: String?, cause: Any?) {
        // as? is used here, so a host without IViewLogin gets no dialog, unlike the plain casts in
        // onClick.
        countDownMeditor?.finishCountDown()
        (activity as? IViewLogin)?.iShowDialog(cause)
    }

    /**
     * Only the fields of the chosen way count; a hidden field always passes.
     */
    override fun onCheckView(v: View): Boolean {
        // In password mode, for example, the SMS code field passes because its block is GONE, even
        // though the field itself is VISIBLE. A code-only field is hidden on its own, so it passes
        // the first test.
        if (v.visibility != View.VISIBLE || (v.id == R.id.et_login_password && view!!.findViewById<View>(R.id.ll_login_password).visibility != View.VISIBLE)
                || (v.id == R.id.et_login_sms_code && view!!.findViewById<View>(R.id.ll_login_sms_code).visibility != View.VISIBLE)) {
            return true
        }
        // A shown field passes with any non-empty text, even whitespace. Every registered view has
        // to be an EditText for this cast.
        return (v as EditText).text.toString() != ""
    }
}
