/*
 * Shows the login form: when the view is created it loads saved usernames into the username
 * spinner, wires the click listeners and fills both fields from the stored username and password.
 * initUserEdit can be called before or after that point, because initView later copies the stored
 * pair into the fields. Both fields are registered with a MeditorView, which asks onCheckView
 * whether each one is filled and reports back whether the login button should be enabled. Login,
 * forgot-password and register clicks are passed to the host activity through IViewLogin, and an
 * event-bus message can clear the username after showing a dialog.
 */
package cn.com.talvonia.servyouzhuhai.fragment.login.person.child

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.InputType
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
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog
import cn.com.talvonia.servyouzhuhai.comon.view.mediator.MeditorView
import cn.com.talvonia.servyouzhuhai.comon.view.spinner.EditSpinner

import com.example.servyouappzhuhai.R
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit

import kotlin.TypeCastException

import org.simple.eventbus.Subscriber

@NBSInstrumented
class LoginUserFragment : TaxBaseFragment(), MeditorView.OnCheckViewListener {

    /**
     * Trace unit for the NBS instrumentation, exposed as a plain JVM field rather than a property.
     */
    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * Saved login usernames read from preferences in initEditHistory and handed to the username
     * spinner along with the current username.
     */
    var usernameList: List<String>? = null

    /**
     * Pending values written by initUserEdit; initView copies them into the fields, and a null
     * value becomes "" there.
     */
    var username: String? = ""
    var password: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        NBSFragmentSession.fragmentOnCreateViewBegin(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginUserFragment", container)
        // The layout id goes to the base class, and its result is returned between the NBS begin
        // and end calls.
        val fragmentView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_login_user)
        NBSFragmentSession.fragmentOnCreateViewEnd(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginUserFragment")
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each init step dereferences view!!, which is already set once onViewCreated runs;
        // initEditText must run after the fields exist so it can register them with the mediator.
        initEditHistory()
        initView()
        initEditText()
        this.view!!.findViewById<CheckBox>(R.id.iv_login_password_secret).setOnClickListener(this)
    }

    private fun initEditHistory() {
        usernameList = PreferencesDataManager.getInstance().loginUsernameList
        // A null username is passed as "" so the spinner always gets a non-null initial value.
        view!!.findViewById<EditSpinner>(R.id.et_login_user).initData(username ?: "", usernameList)
    }

    private fun initView() {
        view!!.findViewById<Button>(R.id.btn_login_enter).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_login_forget_password).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_login_register).setOnClickListener(this)

        view!!.findViewById<EditSpinner>(R.id.et_login_user).setText(username ?: "")
        view!!.findViewById<EditText>(R.id.et_login_password).setText(password ?: "")
    }

    /**
     * Always stores the pair for the next initView, and writes it straight into the fields only
     * when the fragment is visible, which also guarantees the view exists; nulls are passed
     * through unchanged on that path.
     */
    fun initUserEdit(username: String?, password: String?) {
        this.username = username
        this.password = password
        if (this@LoginUserFragment.isVisible) {
            view!!.findViewById<EditSpinner>(R.id.et_login_user).setText(username)
            view!!.findViewById<EditText>(R.id.et_login_password).setText(password)
        }
    }

    /**
     * Every path, including the three throwing branches, calls onClickEventExit before leaving so
     * each NBS enter is matched by one exit.
     */
    override fun onClick(v: View) {
        NBSActionInstrumentation.onClickEventEnter(v, this)
        super.onClick(v)
        when (v.id) {
            R.id.btn_login_enter -> {
                // The request is built from the fields' current text rather than the stored
                // username and password fields.
                var loginBean = LoginRequestBean()
                loginBean.username = view!!.findViewById<EditSpinner>(R.id.et_login_user).text.toString()
                loginBean.password = view!!.findViewById<EditText>(R.id.et_login_password).text.toString()
                loginBean.loginType = "0"
                // With no host activity the click ends in a TypeCastException; a host that does
                // not implement IViewLogin fails at the cast below with a ClassCastException.
                if (activity == null) {
                    val e = TypeCastException("null cannot be cast to non-null type cn.com.talvonia.servyouzhuhai.activity.login.define.IViewLogin")
                    NBSActionInstrumentation.onClickEventExit()
                    throw e
                }
                (activity as IViewLogin).onLogin(loginBean)
            }
            R.id.tv_login_forget_password -> {
                if (activity == null) {
                    val e = TypeCastException("null cannot be cast to non-null type cn.com.talvonia.servyouzhuhai.activity.login.define.IViewLogin")
                    NBSActionInstrumentation.onClickEventExit()
                    throw e
                }
                (activity as IViewLogin).onToForgetPassword()
            }
            R.id.tv_login_register -> {
                if (activity == null) {
                    val e = TypeCastException("null cannot be cast to non-null type cn.com.talvonia.servyouzhuhai.activity.login.define.IViewLogin")
                    NBSActionInstrumentation.onClickEventExit()
                    throw e
                }
                (activity as IViewLogin).onToRegister()
            }
            // Checked shows the password as visible text and unchecked masks it; TYPE_CLASS_TEXT
            // is kept in both cases.
            R.id.iv_login_password_secret -> {
                if (!view!!.findViewById<CheckBox>(R.id.iv_login_password_secret).isChecked) {
                    view!!.findViewById<EditText>(R.id.et_login_password).setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
                } else {
                    view!!.findViewById<EditText>(R.id.et_login_password).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT)
                }
                // After the input type changes, the cursor is put after the last character, for
                // example at index 6 for a six-character password.
                view!!.findViewById<EditText>(R.id.et_login_password).setSelection(view!!.findViewById<EditText>(R.id.et_login_password).getText().toString().length)
            }
        }
        NBSActionInstrumentation.onClickEventExit()
    }

    private fun initEditText() {
        // The mediator gets both fields and this fragment as the checker, and each onEnable value
        // becomes the login button's enabled state.
        MeditorView.obtain().apply {
            addView(this@LoginUserFragment.view!!.findViewById<EditSpinner>(R.id.et_login_user))
            addView(this@LoginUserFragment.view!!.findViewById<EditText>(R.id.et_login_password))
            setOnCheckViewListener(this@LoginUserFragment)
            setOnEnableListener(object : MeditorView.onEnableListener {
                override fun onEnable(isShow: Boolean) {
                    this@LoginUserFragment.view!!.findViewById<Button>(R.id.btn_login_enter).isEnabled = isShow
                }
            })
        }
    }

    /**
     * 重置用户名输入框，提示用户输入正确的用户名
     */
    @Subscriber(tag = "reset_user_name_edit")
    private fun resetUserNameEdit(message: String?) {
        // The dialog cannot be closed by the back key or by tapping outside it; it tells the user
        // the username must be entered again.
        val talvoniaAlertDialog = TalvoniaAlertDialog(context, TalvoniaAlertDialog.TYPE_CONFIRM)
        talvoniaAlertDialog.setContent("用户名前四个字符必须为字母或中文，请重新录入。")
        talvoniaAlertDialog.setCancelable(false)
        talvoniaAlertDialog.setCanceledOnTouchOutside(false)
        // The username field is cleared only when the dialog is dismissed, so the user sees the
        // message before the text disappears.
        talvoniaAlertDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                view!!.findViewById<EditSpinner>(R.id.et_login_user).setText("")
            }
        })
        talvoniaAlertDialog.show()
    }

    /**
     * Returns true only for the username or password field with non-empty text, for example ""
     * gives false and "a" gives true; any other view gives false. The cast assumes the spinner is
     * an EditText.
     */
    override fun onCheckView(v: View): Boolean {
        when (v.id) {
            R.id.et_login_user, R.id.et_login_password -> return (v as EditText).getText().toString() != ""
        }
        return false
    }

    /**
     * This and the following lifecycle overrides only wrap the super call with NBS session calls,
     * and begin and end calls sit on either side of super where both are used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracingInFragment(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSFragmentSession.fragmentOnCreateEnd(javaClass.name)
    }

    override fun onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(javaClass.name, isVisible)
        super.onPause()
    }

    override fun onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginUserFragment")
        super.onResume()
        NBSFragmentSession.fragmentSessionResumeEnd(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginUserFragment")
    }

    override fun onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginUserFragment")
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginUserFragment")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, javaClass.name)
        super.setUserVisibleHint(isVisibleToUser)
    }
}
