/*
 * Shows a login screen with two pages, one for company business and one for personal business,
 * each held by its own fragment in a pager, with a row of radio-button tabs kept in step with the
 * pager. Tapping a tab moves the pager. Pager scroll callbacks blend the tab text colours and
 * slide the underline, and page selection checks the matching tab. Login, register and
 * forgot-password actions go to the CtrlLoginImp presenter, which calls back through the
 * IViewLogin methods here to fill fields, show dialogs or open other activities. onCreate builds
 * the layout, title, tabs and pager before the presenter parses the launch extras.
 */
package cn.com.talvonia.servyouzhuhai.activity.login.imps

import android.animation.ArgbEvaluator
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.activity.forgetpassword.imps.ForgetPasswordActivity
import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean
import cn.com.talvonia.servyouzhuhai.activity.login.define.IViewLogin
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps.SmsConfirmActivity
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.view.NoScrollViewPager
import cn.com.talvonia.servyouzhuhai.comon.view.SecurityCertDialog
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog
import cn.com.talvonia.servyouzhuhai.fragment.login.company.LoginCompanyFragment
import cn.com.talvonia.servyouzhuhai.fragment.login.person.LoginPersonFragment
import cn.com.talvonia.servyouzhuhai.fragment.tabfragment.adapter.ViewPagerFragmentAdapter

import com.app.baseframework.util.DevicesResolutionUtil
import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.example.servyouappzhuhai.R
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine

import org.simple.eventbus.EventBus

/**
 * Activity that serves as both the view for the presenter and the listener for its own pager's
 * page changes.
 */
@NBSInstrumented
class LoginActivity : TaxBaseActivity(), IViewLogin, ViewPager.OnPageChangeListener {

    private val cacheTgc = ""
    /*存放标题*/
  private val tabList = ArrayList<String>()
    private lateinit var adapter : ViewPagerFragmentAdapter
    /**
     * The presenter is created on first use, which is the iStartParserBundle call at the end of
     * onCreate.
     */
    private val mPresent: CtrlLoginImp by lazy {
        CtrlLoginImp(this, this)
    }
    private var checkDialog: SecurityCertDialog? = null
    private var checkedId = 0

    private val loginCompanyFragment = LoginCompanyFragment()
    private val loginPersonFragment = LoginPersonFragment()
    /**
     * Pages for the adapter, in the same order as tabList.
     */
    private val fragmentList= ArrayList<Fragment>()

    /*标签切换中*/
    var isCheckTabDoing = false
    /**
     * Runs at construction, before onCreate, so both lists already hold two entries when initTab
     * loops over them.
     */
    init {
        tabList.add("企业业务")
        fragmentList.add(loginCompanyFragment)
        tabList.add("个人业务")
        fragmentList.add(loginPersonFragment)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate and ends after all setup, so the traced span covers
        // the layout and tab building.
        NBSTraceEngine.startTracing(javaClass.name);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_standard)
        initTitle()
        initTab()
        // Runs after initTab so the pager, its adapter and the fragments are in place before the
        // presenter reacts to the extras.
        mPresent.iStartParserBundle(intent.extras)
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private fun initTitle() {
        // Fills the title's format placeholder with the province name.
        findViewById<TextView>(R.id.tv_title).text = java.lang.String.format(getString(R.string.app_name_full_standard), "广东省")
        //点击事件
        findViewById<View>(R.id.ll_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                NBSActionInstrumentation.onClickEventEnter(view, this)
                onBackPressed()
                NBSActionInstrumentation.onClickEventExit()
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the presenter gets the new extras; this method does not pass the new intent to
        // setIntent.
        mPresent.onNewIntent(intent.extras)
    }

    /**
     * Builds one RadioButton per title. Any exception is only printed, which can leave the tabs
     * half built and the pager without an adapter.
     */
    private fun initTab() {
        try {
            val size = tabList.size
            for (i in 0 until size) {
                val rbTab = LayoutInflater.from(this).inflate(R.layout.tab_rb_login_standard, null) as RadioButton
                // The view id equals the index, so the checked id that the RadioGroup reports is
                // the page index used in initTabViewPager.
                rbTab.id = i
                rbTab.text = tabList[i]
                rbTab.setTextColor(resources.getColor(R.color.title_gray_content))
                val params = RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                params.weight = 1f
                findViewById<RadioGroup>(R.id.rg_fragment_tab).addView(rbTab, params)
            }
            //默认选中第一个标签的文字颜色
            val rbTab = findViewById<RadioGroup>(R.id.rg_fragment_tab).getChildAt(0) as RadioButton
            // At start no scroll has happened yet, so the first tab is given the selected colour
            // by hand.
            rbTab.setTextColor(resources.getColor(cn.com.talvonia.smgpush.R.color.colorPrimary))
            initTabViewPager()
            initFragment()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initTabViewPager() {
        // A tab tap marks a switch in progress and moves the pager. The switch mark is cleared
        // again at the end of setTab.
        findViewById<RadioGroup>(R.id.rg_fragment_tab).setOnCheckedChangeListener { _, i ->
            isCheckTabDoing = true
            val viewPager = findViewById<NoScrollViewPager>(R.id.viewpager_fragment_tab)
            viewPager.currentItem = i
        }
        findViewById<NoScrollViewPager>(R.id.viewpager_fragment_tab).setOnPageChangeListener(this)
    }

    /**
     * 初始化ViewPager
     */
    private fun initFragment() {
        //创建适配器，加载Fragment到ViewPager
        adapter = ViewPagerFragmentAdapter(supportFragmentManager, fragmentList)
        // With two pages this gives a limit of 1, so the page that is not shown stays loaded.
        findViewById<NoScrollViewPager>(R.id.viewpager_fragment_tab).offscreenPageLimit =  fragmentList.size - 1//设置缓存的页面数量
        findViewById<NoScrollViewPager>(R.id.viewpager_fragment_tab).adapter = adapter
    }

    /*滑动渐变*/
    private fun updateTab(position: Int, positionOffset: Float) {
        val group = findViewById<RadioGroup>(R.id.rg_fragment_tab)
        //最后一个item无需更新
        if (position == group.childCount - 1) {
            return
        }
        //更新RadioButton文字颜色
        updateTabText(position, positionOffset)
        //更新RadioButton底部指示线的宽度和偏移
        updateTabMarker(position, positionOffset)
    }

    /**
     * Blends the current tab from the selected colour to grey and the next tab the other way,
     * according to how far the page has scrolled. At offset 0 the current tab is fully
     * selected-coloured; at 0.5 both tabs are midway between the two colours.
     */
    private fun updateTabText(position: Int, positionOffset: Float) {
        val argbEvaluator = ArgbEvaluator()
        val leftSelect = ContextCompat.getColor(this, cn.com.talvonia.smgpush.R.color.colorPrimary)
        val leftDeSelect =  ContextCompat.getColor(this, R.color.title_gray_content)
        val color = argbEvaluator.evaluate(positionOffset, leftSelect, leftDeSelect) as Int
        val nextColor = argbEvaluator.evaluate(positionOffset, leftDeSelect, leftSelect) as Int
        val rbBegin = findViewById<RadioGroup>(R.id.rg_fragment_tab).getChildAt(position) as RadioButton
        rbBegin.setTextColor(color)
        val rbEnd = findViewById<RadioGroup>(R.id.rg_fragment_tab).getChildAt(position + 1) as RadioButton
        rbEnd.setTextColor(nextColor)
    }

    /**
     * Moves and stretches the underline between the current tab and the next one. For example,
     * with position 0, a current width of 200, a next width of 240 and offset 0.5, leftMargin is
     * 100 and width is 220.
     */
    private fun updateTabMarker(position: Int, offset: Float) {
        var marginLeft = 0
        // Starts from the right edge of the previous tab. On position 0 the line starts at 0.
        if (position != 0) {
            val rbBefore = findViewById<RadioGroup>(R.id.rg_fragment_tab).getChildAt(position - 1) as RadioButton
            marginLeft += rbBefore.getRight()
        }
        val rbThis = findViewById<RadioGroup>(R.id.rg_fragment_tab).getChildAt(position) as RadioButton
        val rbThisWidth = rbThis.measuredWidth
        val rbNext = findViewById<RadioGroup>(R.id.rg_fragment_tab).getChildAt(position + 1) as RadioButton
        val rbNextWidth = rbNext.measuredWidth
        val lineTabBottom = findViewById<ImageView>(R.id.line_tab_bottom)
        val params = lineTabBottom.layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = (marginLeft + rbThisWidth * offset).toInt()
        params.width = (rbThisWidth + (rbNextWidth - rbThisWidth) * offset).toInt()
        lineTabBottom.layoutParams = params
    }

    /**
     * Called on page selection. Checking the button can fire the group listener, which sets the
     * pager to the page it is already on. The selected tab keeps the colour that the scroll
     * callbacks left it, and only the other tabs are reset to grey.
     */
    private fun setTab(checkedId: Int) {
        val rbTab = findViewById<RadioGroup>(R.id.rg_fragment_tab).getChildAt(checkedId) as RadioButton
        rbTab.isChecked = true
        this.checkedId = checkedId
        for (i in 0 until findViewById<RadioGroup>(R.id.rg_fragment_tab).childCount) {
            if (i != checkedId) {
                val rb = findViewById<RadioGroup>(R.id.rg_fragment_tab).getChildAt(i) as RadioButton
                rb.setTextColor(resources.getColor(R.color.title_gray_content))
            }
        }

        //将选中的标签滚动到屏幕中间
        val scrollX = rbTab.left + rbTab.measuredWidth / 2 - DevicesResolutionUtil.getWidthPixels(this) / 2
        findViewById<HorizontalScrollView>(R.id.hsv_fragment_tab).smoothScrollTo(scrollX, 0)
        // Ends the switch begun in the group listener.
        isCheckTabDoing = false
    }

    /*页面滑动*/
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Fired repeatedly while the pager moves. positionOffset runs from 0 to 1 toward page
        // position + 1.
        updateTab(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        NBSActionInstrumentation.onPageSelectedEnter(position,this)
        setTab(position)
        NBSActionInstrumentation.onPageSelectedExit()
    }

    /**
     * 特殊场景下，提示弹窗
     *
     * @param msg
     */
    override fun iShowDialog(msg: Any?) {
        // msg is expected to be a String or null.
        val message = msg as String?
        if (StringUtil.contains(message, "跳转到实名注册页面")) {
            showToRegisterDialog("该手机尚未注册电子税务局账户，是否进入注册页面？")
        } else if (StringUtil.contains(message, "证件号码不唯一")) {
            super.iShowDialog("当前证件信息对应多条实名信息，请使用用户名密码登录!")
        } else if (StringUtil.contains(message, "未注册电子税务账号")) {
            super.iShowDialog("当前证件信息没有实名，请使用用户名密码登录后进行实名认证，或点击注册账号进行注册!")
        } else {
            super.iShowDialog(message)
        }
    }

    /**
     * 前往注册
     *
     * @param msg
     */
    private fun showToRegisterDialog(msg: String) {
        // Skips the dialog while the activity is finishing, since the window may be going away.
        // The other dialog methods use the same check.
        if (!isFinishing) {
          TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_TWO_BUTTONS).setOnTalvoniaDialogClickListener(object : TalvoniaAlertDialog.OnTalvoniaDialogClick{
               override fun onClickPositive() {
                   // Confirming goes to the same registration flow as the register action.
                   onToRegister()
               }
           }).setContent(msg).show()
        }
    }

    override fun showNotAllowDialog(message: String?,url:String?) {
        if (!isFinishing) {
            TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                .setContent(message).setConfrimText("查看详情").setCancelText("确定").setOnTalvoniaDialogClickListener(object : TalvoniaAlertDialog.OnTalvoniaDialogClick {
                    override fun onClickPositive() {//点击查看详情
                        // With an empty url, the details button does nothing here.
                        if (StringUtil.isNotEmpty(url)) {//是否有跳转url
                            val bundle = Bundle()
                            bundle.putString("url", url)
                            bundle.putString("title", "查看详情")
                            openActivity(AcSwitchBean.obtain().addActivity(TaxWebActivity::class.java).addBundle(bundle))
                        }
                    }
                }).show()
        }
    }

    /**
     * 初始化企业界面数据
     *
     * @param companyShxydm
     * @param companyUsername
     */
    override fun initCompanyFragment(companyShxydm: String?, companyUsername: String?) {
        // Passes the credit code and user name the presenter restored straight into the company
        // fragment's inputs.
        loginCompanyFragment.initUserEdit(companyShxydm, companyUsername)
    }

    /**
     *登录信息
     *
     * @param loginRequestBean
     */
    override fun onLogin(loginRequestBean: LoginRequestBean?) {
        // Called from the login fragments. The presenter carries out the login and reports back
        // through the dialog and navigation methods here.
        mPresent.iLogin(loginRequestBean)
    }

    /**
     *忘记密码
     *
     */
    override fun onToForgetPassword() {
        openActivity(AcSwitchBean.obtain().addActivity(ForgetPasswordActivity::class.java))
    }

    /**
     * 初始化个人界面数据
     *
     * @param username
     * @param password
     */
    override fun initPersonFragment(username: String?, password: String?) {
        loginPersonFragment.initUserEdit(username, password)
    }

    /**
     * 注册
     *
     */
    override fun onToRegister() {
        val bundle = Bundle()
        // The first-slot flag chooses the REGISTER flow in SmsConfirmActivity. sendDx uses the
        // same key with PHONE_CHECK.
        bundle.putString("ACTIVITY_INTENT_TRANS_FIRST", "REGISTER")
        openActivity(AcSwitchBean.obtain().addActivity(SmsConfirmActivity::class.java).addBundle(bundle)
        )
    }

    override fun resetUserNameEdit() {
        // Posts "0" under the reset_user_name_edit tag to any EventBus subscriber registered for
        // it.
        EventBus.getDefault().post("0", "reset_user_name_edit")
    }

    override fun sendDx(sjhm: String) {
        val bundle = Bundle()
        bundle.putString("ACTIVITY_INTENT_TRANS_FIRST", "PHONE_CHECK")
        // The phone number travels in the second slot. Request code 10011 brings the result back
        // to onActivityResult.
        bundle.putSerializable("ACTIVITY_INTENT_TRANS_SECOND", sjhm)
        openActivity(AcSwitchBean.obtain().addActivity(SmsConfirmActivity::class.java).addBundle(bundle).
        addRequestCode(10011))
    }
    /*显示失败弹窗*/
    override fun showFailureDialog(error:String?) {
        if (!isFinishing) {
            // The loading indicator is hidden before the error is shown, so the two do not stay on
            // screen together.
            iShowLoading(false)
           TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR).setContent(error).show()
        }
    }

    /**
     * 获取实名信息失败的提示
     *
     * @param msg
     */
    override fun showTipDialog(msg: String) {
        if (!isFinishing) {
            iShowLoading(false)
           // Shows a fixed confirm message after hiding the loading indicator.
           TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_CONFIRM).setContent("未查询到您的实名信息，请通过其他登录方式进行登录。").show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the 10011 request with result 10015 has the presenter finish the activity. Every
        // result, including that one, is then passed to iStartParserResult.
        if (requestCode == 10011 && resultCode == 10015) {
            mPresent.finishActivity()
        }
        mPresent.iStartParserResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Records the key press for instrumentation, then keeps the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.javaClass.name);
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        // Each lifecycle hook below calls its begin hook before super and its end hook after it,
        // so the measured span includes the base class's work.
        NBSAppInstrumentation.activityRestartBeginIns(this.javaClass.name);
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns();
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.javaClass.name);
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns();
    }

    override fun onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.javaClass.name);
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns();
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.javaClass.name);
        super.onStop()
    }

}
