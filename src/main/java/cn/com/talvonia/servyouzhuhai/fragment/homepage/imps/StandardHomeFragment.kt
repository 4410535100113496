/*
 * Builds a home page with a title bar, a banner and a dynamic grid, and handles the title buttons
 * for login, logout, search and scan. The base class inflates the layout, and betweenCreateView
 * keeps the root view and subscribes to EventBus until onDestroy. onViewCreated sets the title,
 * shows the login or logout control and loads the banner, and onResume rebuilds the grid and the
 * banner. LOGIN and LOGIN_OUT events go through the handler to refreshView. refreshView reads the
 * login status and then rebuilds the grid.
 */
package cn.com.talvonia.servyouzhuhai.fragment.homepage.imps

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.com.talvonia.banner.BannerUtil
import cn.com.talvonia.dynamiclayout.DynamicEvent
import cn.com.talvonia.dynamiclayout.DynamicUtil
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity
import cn.com.talvonia.servyouzhuhai.activity.search.imps.SearchMainActivity
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseFragment
import cn.com.talvonia.servyouzhuhai.comon.scanmanager.ScanResultManager
import cn.com.talvonia.servyouzhuhai.comon.tools.StatisticsUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog
import cn.com.talvonia.servyouzhuhai.comon.view.popupwindow.PopupDataBean
import cn.com.talvonia.servyouzhuhai.comon.view.popupwindow.PopupWindowUtil

import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.example.servyouappzhuhai.R
import com.talvonia.permission.SmgPermission
import com.talvonia.permission.callback.GrantedCallBack

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * 广东省首页
 */
class StandardHomeFragment : TaxBaseFragment(), View.OnClickListener {
    /**
     * Set in betweenCreateView. The other methods look views up through the fragment's own view
     * instead.
     */
    protected var rootView: View? = null

    // Login state changes arrive via EventBus; the view refresh is posted to the main thread.
    // Without a view (destroyed while the fragment is kept) onViewCreated refreshes it instead.
    private val handler = object : Handler() {
        // The message content is not read. Any message triggers the refresh, and both subscribers
        // send 1.
        override fun handleMessage(msg: Message) {
            if (view != null) {
                refreshView()
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates the standard home layout passed here.
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_homepage_standard)
    }

    override fun betweenCreateView(rootView: View) {
        super.betweenCreateView(rootView)
        this.rootView = rootView
        // postLogin and postLoginOut are bound to their tags from here until onDestroy unregisters
        // them.
        EventBus.getDefault().register(this)
    }


    override fun onDestroy() {
        // Unregistering before the base teardown means no further login events reach the handler
        // from this fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title must be set up first. refreshView then changes visibility on the same login
        // and logout views that initTitle has just wired to click listeners.
        initTitle()
        refreshView()
        initBanner()
    }

    private fun initDynamic() {
        // Both layouts must be registered under the "GDhome" tag before updateDynamic builds the
        // view for that tag.
        DynamicEvent.getInstance().setGridViewResIdByTag("GDhome", R.layout.nine_grid_line_standard)
        DynamicEvent.getInstance().setGridItemViewResIdByTag("GDhome", R.layout.item_default_grid_section_standard)
        updateDynamic()
    }

    private fun initBanner() {
        // view!! throws if this runs when the fragment has no view, so it is only called from
        // onViewCreated and onResume.
        BannerUtil.setBannerView(activity, "1", view!!.findViewById(R.id.div_home_banner))
    }

    fun updateDynamic() {
        DynamicUtil.setDynamicView(activity, "GDhome", view!!.findViewById(R.id.my_app_layout))
    }

    override fun onResume() {
        super.onResume()
        // The grid and the banner are rebuilt each time the page comes back to the foreground.
        initDynamic()
        initBanner()
    }

    fun refreshView() {
        // When logged in, the login icon is hidden and the logout text is shown; when logged out,
        // the reverse. The null checks let a layout leave out either view.
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            if (null != view!!.findViewById<View>(R.id.iv_title_login)) {
                view!!.findViewById<View>(R.id.iv_title_login).visibility = View.GONE
            }
            if (null != view!!.findViewById<View>(R.id.tv_title_logout)) {
                view!!.findViewById<View>(R.id.tv_title_logout).visibility = View.VISIBLE
            }
        } else {
            if (null != view!!.findViewById<View>(R.id.iv_title_login)) {
                view!!.findViewById<View>(R.id.iv_title_login).visibility = View.VISIBLE
            }
            if (null != view!!.findViewById<View>(R.id.tv_title_logout)) {
                view!!.findViewById<View>(R.id.tv_title_logout).visibility = View.GONE
            }
        }
        // The grid is rebuilt on every refresh, so its content is redrawn whenever the login state
        // changes.
        initDynamic()
    }

    private fun initTitle() {
        val tvTitle = view!!.findViewById<TextView>(R.id.tv_title)
        // The province name fills the format argument of the title string.
        tvTitle.text = String.format(getString(R.string.app_name_full_standard), "广东省")
        view!!.findViewById<View>(R.id.iv_title_login).setOnClickListener(this)
        view!!.findViewById<View>(R.id.tv_title_logout).setOnClickListener(this)
        view!!.findViewById<View>(R.id.iv_title_more).setOnClickListener(this)
    }

    @Subscriber(tag = "LOGIN")
    private fun postLogin(tag: String) {
        // The tag payload is ignored. Sending a message moves the refresh onto the handler's
        // thread.
        handler.sendEmptyMessage(1)
    }

    @Subscriber(tag = "LOGIN_OUT")
    private fun postLoginOut(tag: String) {
        handler.sendEmptyMessage(1)
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.iv_title_login -> openActivity(AcSwitchBean.obtain().addActivity(LoginActivity::class.java))
            R.id.tv_title_logout -> TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_TWO_BUTTONS).setContent(resources.getString(R.string.confirm_to_exit)).setOnTalvoniaDialogClickListener(object : TalvoniaAlertDialog.OnTalvoniaDialogClick {
                override fun onClickPositive() {
                    // Logout runs only on the positive button. The following post, with an empty
                    // payload, tells REFRESH_MENU_FRAGMENT subscribers to update.
                    UserInfoManager.getInstance().onLogout()
                    EventBus.getDefault().post("", "REFRESH_MENU_FRAGMENT")
                }
            }).show()
            R.id.iv_title_more -> {
                val popDatas: MutableList<PopupDataBean> = ArrayList()
                // onItemClicked dispatches on the second argument, the id, so "search" and "scan"
                // must match the when branches below.
                popDatas.add(PopupDataBean("搜索", "search", R.drawable.icon_title_search_standard, "smg://standard/standardsearch/searchdynamic"))
                popDatas.add(PopupDataBean("扫一扫", "scan", R.drawable.icon_title_scan_standard, ""))
                PopupWindowUtil.show(activity!!, view!!.findViewById(R.id.iv_title_more), popDatas, object : PopupWindowUtil.ItemClickListener {
                    override fun onItemClicked(view: View, position: Int, data: PopupDataBean) {
                        // Any other id is ignored.
                        when (data.id) {
                            "scan" -> startScan()
                            "search" -> {
                                StatisticsUtil.onEvent(context, "gd_home_search")
                                startActivity(Intent(activity, SearchMainActivity::class.java))
                                // The transition animations come from the banner library's
                                // resources. They are applied right after the activity starts.
                                activity!!.overridePendingTransition(cn.com.talvonia.banner.R.anim.float_in, cn.com.talvonia.banner.R.anim.float_out)
                            }
                        }
                    }
                })
            }
        }
    }

    private fun startScan() {
        // The camera and storage permissions are requested together. Scanning starts only in the
        // granted callback, and no denial handler is registered here.
        SmgPermission.with(context!!).runTime().needRequestPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).onGranted(object : GrantedCallBack {
            override fun granted() {
                StatisticsUtil.onEvent(context, "gd_home_scan")
                ScanResultManager.getInstance().onStartScan(activity, true, "1", "0")
            }
        }).request()
    }
}
