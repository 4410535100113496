/*
 * Shows tax services as one or two TaxItemFragment pages in a ViewPager linked to an XTabLayout.
 * It also has a message icon with an unread-count badge and a guide popup. betweenCreateView
 * stores the root view and runs initView, which looks up the views and rebuilds the page list from
 * the login state, certification state, selected company and
 * ConstantValue.IS_COMPANY_PERSON_CAN_SWITCH. The SELECT_IDENTITY, LOGIN and LOGIN_OUT event-bus
 * messages rerun initView, and get_message_count refreshes the badge. The lifecycle overrides wrap
 * their super calls in NBS tracing calls.
 */
package cn.com.talvonia.servyouzhuhai.fragment.tax.imps

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity
import cn.com.talvonia.servyouzhuhai.activity.message.MessageActivity
import cn.com.talvonia.servyouzhuhai.comon.base.MultiPageAdapter
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseFragment
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue
import cn.com.talvonia.servyouzhuhai.comon.manager.MessageCountManager
import cn.com.talvonia.servyouzhuhai.comon.tools.StatisticsUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.dialog.guide.GuideTaxPopupWindow

import com.androidkun.xtablayout.XTabLayout
import com.app.baseframework.util.DensityUtil
import com.app.baseframework.util.DevicesResolutionUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.example.servyouappzhuhai.R
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit

import org.simple.eventbus.Subscriber

@NBSInstrumented
class TaxFragment : TaxBaseFragment() {
    private var view_pager: ViewPager? = null
    private var mTabLayout: XTabLayout? = null
    private var multiPageAdapter: MultiPageAdapter? = null
    /**
     * Indexed in step with fragments. An empty title is used when only one page is shown, with the
     * label moved to tv_only_one_tab.
     */
    private val titles = ArrayList<String>()
    /**
     * Created on the first initView and then cleared and refilled on each rebuild.
     */
    private var fragments: MutableList<Fragment>? = null
    private var rl_only_one_tab: RelativeLayout? = null
    private var tv_only_one_tab: TextView? = null
    private var rootView: View? = null
    // 消息  气泡
    private var iv_prompt: TextView? = null
    private var iv_message: View? = null
    /**
     * Set once by showGuideView and never reset here, so the guide is shown at most once per
     * fragment instance.
     */
    private var guidePopupWindow: GuideTaxPopupWindow? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        NBSFragmentSession.fragmentOnCreateViewBegin(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.tax.imps.TaxFragment", container)
        // The base class inflates the layout from the id it is given.
        val rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_tax)
        NBSFragmentSession.fragmentOnCreateViewEnd(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.tax.imps.TaxFragment")
        return rootView
    }

    override fun betweenCreateView(rootView: View?) {
        super.betweenCreateView(rootView)
        // Must be stored before initView, because every view lookup goes through rootView; while
        // it is null, all views stay null and the ?. calls do nothing.
        this.rootView = rootView
        initView()
    }

    private fun initView() {
        mTabLayout = rootView?.findViewById(R.id.mTabLayout) as XTabLayout?
        view_pager = rootView?.findViewById(R.id.view_pager) as ViewPager?
        iv_message = rootView?.findViewById(R.id.iv_message)
        iv_prompt = rootView?.findViewById(R.id.iv_prompt)
        rl_only_one_tab = rootView?.findViewById(R.id.rl_only_one_tab)
        tv_only_one_tab = rootView?.findViewById(R.id.tv_only_one_tab)
        // The badge is refreshed on every rebuild, so logging in or out updates it along with the
        // pages.
        updateRedPoint()
        iv_message?.setOnClickListener {
            // Logged-out users are sent to LoginActivity instead of the message list.
            if (UserInfoManager.getInstance().onGetLoginStatus()) openActivity(AcSwitchBean.obtain()
                    .addActivity(MessageActivity::class.java))
            else openActivity(
                    AcSwitchBean.obtain().addActivity(LoginActivity::class.java))
        }
        if (fragments == null) {
            fragments = ArrayList()
        }
        fragments?.let {
            it?.clear()
            titles.clear()


            // With the switch flag on, a single page is shown only when the user is logged in and
            // certified. With it off, any logged-in user gets a single page. For example, logged
            // in but not certified gives two tabs with the flag on and one tab with it off.
            if (ConstantValue.IS_COMPANY_PERSON_CAN_SWITCH) {
                if (UserInfoManager.getInstance()
                        .onGetLoginStatus() && UserInfoManager.getInstance()
                        .onGetCertStatus()) {//登录且认证
                    // A selected company picks the Company page; otherwise the Personal page is
                    // used.
                    if (UserInfoManager.getInstance().onGetSelectedCompany() != null) {
                        rl_only_one_tab?.visibility = View.VISIBLE
                        tv_only_one_tab?.text = "企业业务"
                        titles.add("")
                        it.add(TaxItemFragment.newInstance(TaxItemFragment.Company))
                    } else {
                        rl_only_one_tab?.visibility = View.VISIBLE
                        tv_only_one_tab?.text = "个人业务"
                        titles.add("")
                        it.add(TaxItemFragment.newInstance(TaxItemFragment.Personal))
                    }
                } else {//未登录或未认证：显示所有
                    // When both pages are shown, the single-tab header is hidden and the real tab
                    // titles are used.
                    rl_only_one_tab?.visibility = View.GONE
                    titles.add("企业业务")
                    titles.add("个人业务")
                    it.add(TaxItemFragment.newInstance(TaxItemFragment.Company))
                    it.add(TaxItemFragment.newInstance(TaxItemFragment.Personal))
                }

            } else {
                if (!UserInfoManager.getInstance().onGetLoginStatus()) {
                    rl_only_one_tab?.visibility = View.GONE
                    titles.add("企业业务")
                    titles.add("个人业务")
                    it.add(TaxItemFragment.newInstance(TaxItemFragment.Company))
                    it.add(TaxItemFragment.newInstance(TaxItemFragment.Personal))
                } else {
                    if (UserInfoManager.getInstance().onGetSelectedCompany() != null) {
                        rl_only_one_tab?.visibility = View.VISIBLE
                        tv_only_one_tab?.text = "企业业务"
                        titles.add("")
                        it.add(TaxItemFragment.newInstance(TaxItemFragment.Company))
                    } else {
                        rl_only_one_tab?.visibility = View.VISIBLE
                        tv_only_one_tab?.text = "个人业务"
                        titles.add("")
                        it.add(TaxItemFragment.newInstance(TaxItemFragment.Personal))
                    }
                }
            }
        }
        // On the first call the adapter is null, so setFragments is skipped and the adapter is
        // built from the list. On later calls the existing adapter receives the refilled list.
        multiPageAdapter?.setFragments(fragments)
        if (multiPageAdapter == null) {
            multiPageAdapter = MultiPageAdapter(childFragmentManager, fragments)
        }
        view_pager?.let {
            it.adapter = multiPageAdapter
            // The limit equals the page count (1 or 2), which keeps every page alive when
            // switching.
            it.offscreenPageLimit = titles.size
            mTabLayout?.setupWithViewPager(it)
        }
        // Tabs exist only after setupWithViewPager, so the labels are set afterwards by index.
        for (i in titles.indices) {
            mTabLayout?.getTabAt(i)?.text = titles[i]
        }
        view_pager?.let {
            // ViewPager clamps index 1 to the last page when only one exists. Either way the pager
            // ends on page 0.
            it.currentItem = 0
            it.currentItem = 1
            it.currentItem = 0
        }
        // Registered again on each initView call.
        mTabLayout?.setOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        // Statistics events are chosen by tab position, not by which page kind
                        // sits at that position.
                        StatisticsUtil.onEvent("gd_tax_top_company")
                    }
                    1 -> {
                        StatisticsUtil.onEvent("gd_tax_top_personal")
                    }
                }
                // A null tab falls back to page 0.
                view_pager?.currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab?) {
            }
        })
    }

    /**
     * Logged-out users never see the badge. When logged in, a total of 3 shows "3", and a total of
     * 0 or less hides it and clears the text.
     */
    fun updateRedPoint() {
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            val total = MessageCountManager.getInstance().onGetMessageCountTotal()
            if (total > 0) {
                iv_prompt?.visibility = View.VISIBLE
                iv_prompt?.text = total.toString()
            } else {
                iv_prompt?.visibility = View.GONE
                iv_prompt?.text = ""
            }
        } else {
            iv_prompt?.visibility = View.GONE
            iv_prompt?.text = ""
        }
    }

    /**
     * 显示引导页
     */
    fun showGuideView() {
        // Returns at once if a guide was already created.
        if (guidePopupWindow != null) return
        // Without a context, for example when detached, nothing is shown and the guide can be
        // tried again later.
        if (context != null) {
            guidePopupWindow = GuideTaxPopupWindow(context)
            guidePopupWindow?.setOnDismissListener { }
            addToGuide()
            // Positions are filled in by addToGuide before the popup is shown centered over the
            // root view.
            guidePopupWindow?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Builds one highlight rectangle, [left, top, right, bottom], around the tab strip. For
     * example, with screenW 1080, width 1000, screen y 100, status bar 60 and height 120, it gives
     * left 40, top 40 plus 5dp in pixels, right 1040 and bottom 160.
     */
    private fun addToGuide() {
        // Looks up the platform's status bar height dimen; systemStatusBarHeight stays -1 if the
        // id is not found.
        val resourceId = this.resources.getIdentifier("status_bar_height", "dimen", "android")
        var systemStatusBarHeight = -1
        if (resourceId > 0) {
            systemStatusBarHeight = this.resources.getDimensionPixelSize(resourceId)
        }

        val positionList = ArrayList<IntArray>()
        val positon = IntArray(4)
        val location = IntArray(2)

        var statusBarHeight = systemStatusBarHeight

        // Before API 20 the status bar height is taken as 0, so screen y is used as-is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            statusBarHeight = 0
        }

        val screenW = DevicesResolutionUtil.getWidthPixels(activity)

        mTabLayout?.let {
            it.getLocationOnScreen(location)
            // Left is centered from the strip's width rather than taken from its x location.
            positon[0] = (screenW - it.width) / 2
            positon[1] = location[1] - statusBarHeight + DensityUtil.dp2px(5f)
            positon[2] = positon[0] + it.width
            // The top is pushed down by 5dp, but the bottom is not.
            positon[3] = location[1] - statusBarHeight + it.height
        }
        // If mTabLayout is null, an all-zero rectangle is still added.
        positionList.add(positon)
        guidePopupWindow?.setPositionList(positionList)
    }

    /**
     * Identity, login and logout messages all rebuild the pages, because each can change which
     * pages apply.
     */
    @Subscriber(tag = "SELECT_IDENTITY")
    private fun selectIdentity(message: String) {
        initView()
    }

    @Subscriber(tag = "LOGIN")
    private fun postLogin(message: String) {
        initView()
    }

    @Subscriber(tag = "LOGIN_OUT")
    private fun postLoginOut(message: String) {
        initView()
    }

    /**
     * The message count arrived (or was cleared on logout): the badge follows it.
     */
    @Subscriber(tag = "get_message_count")
    private fun getMessageCount(message: String) {
        updateRedPoint()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate and the session marker is recorded after it.
        NBSTraceEngine.startTracingInFragment(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSFragmentSession.fragmentOnCreateEnd(javaClass.name)
    }

    override fun onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(javaClass.name, isVisible)
        super.onPause()
    }

    override fun onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.tax.imps.TaxFragment")
        super.onResume()
        NBSFragmentSession.fragmentSessionResumeEnd(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.tax.imps.TaxFragment")
    }

    override fun onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.tax.imps.TaxFragment")
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(javaClass.name, "cn.com.talvonia.servyouzhuhai.fragment.tax.imps.TaxFragment")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // The visibility change is reported to tracing before the base class handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, javaClass.name)
        super.setUserVisibleHint(isVisibleToUser)
    }

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null
}
