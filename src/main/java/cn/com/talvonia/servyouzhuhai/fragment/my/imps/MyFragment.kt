/*
 * Shows the account screen in one of three states: logged out, logged in without real-name
 * certification, or certified. It picks the state from UserInfoManager's login and certification
 * flags. initView chooses the state once after the view exists. onResume applies it again and asks
 * the presenter for badge counts, and the LOGIN, LOGIN_OUT and SELECT_IDENTITY subscribers redraw
 * parts of it when those events arrive. Clicks open activities or dialogs, or open web pages whose
 * content bean comes from PreferencesVATDeclare first and from a bundled JSON asset otherwise. The
 * presenter calls back through onCertConfirmed and postRedSize.
 */
package cn.com.talvonia.servyouzhuhai.fragment.my.imps

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.activity.about.imps.AboutActivity
import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.imps.CancelAccountActivity
import cn.com.talvonia.servyouzhuhai.activity.login.LoginUtil
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity
import cn.com.talvonia.servyouzhuhai.activity.personinfo.imps.PersonInfoActivity
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.imps.NewSelectIdentityActivity
import cn.com.talvonia.servyouzhuhai.activity.setting.update.UpdateProcess
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseFragment
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue
import cn.com.talvonia.servyouzhuhai.comon.interceptor.bean.TitleButtonBean
import cn.com.talvonia.servyouzhuhai.comon.net.bean.mapping.CodeMapping
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeNumBean
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestCountMessage
import cn.com.talvonia.servyouzhuhai.comon.operations.PreferencesVATDeclare
import cn.com.talvonia.servyouzhuhai.comon.operations.bean.VATDeclareContentBean
import cn.com.talvonia.servyouzhuhai.comon.operations.bean.VATDeclareExtraBean
import cn.com.talvonia.servyouzhuhai.comon.operations.bean.VATDeclareRequestBean
import cn.com.talvonia.servyouzhuhai.comon.tools.StatisticsUtil
import cn.com.talvonia.servyouzhuhai.comon.tools.StringTools
import cn.com.talvonia.servyouzhuhai.comon.tools.UrlUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.CertificationDialog
import cn.com.talvonia.servyouzhuhai.comon.view.CertificationedDialog
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog
import cn.com.talvonia.servyouzhuhai.fragment.my.define.IViewMy

import com.app.baseframework.base.BaseApplication
import com.app.baseframework.util.JsonUtil
import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.example.servyouappzhuhai.R
import com.umeng.analytics.MobclickAgent

import java.io.Serializable

import org.simple.eventbus.Subscriber

class MyFragment: TaxBaseFragment(), IViewMy, View.OnClickListener {

    /**
     * Set from the view that the base class passes to betweenCreateView; the methods below read
     * the fragment's own view property instead.
     */
    private var rootView: View? = null

    /**
     * Built on first use, with this fragment as the IViewMy target for the presenter's callbacks.
     */
    private val mPresenter: CtrlMyImp by lazy {
        CtrlMyImp(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class's four-argument overload inflates fragment_my; betweenCreateView receives
        // the result.
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_my)
    }

    override fun betweenCreateView(rootView: View?) {
        super.betweenCreateView(rootView)
        this.rootView = rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super and after onCreateView has returned a view, because initView
        // dereferences view with !! and would throw on null.
        initView()
    }

    /**
     * The state is drawn first and the eleven click listeners are attached afterwards. head_icon
     * has no case in onClick, so its clicks reach only super.onClick.
     */
    private fun initView() {
        //登录状态
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            //认证状态
            if (UserInfoManager.getInstance().onGetCertStatus()) {
                //已认证
                showPersonalInfoView()
            } else {
                //未认证
                showUncertView()
            }
        } else {
            //未登录
            showUnloginView()
        }

        // Listeners are attached even to rows the chosen state hides, so the rows work once
        // onResume or an event subscriber makes them visible.
        view!!.findViewById<ImageView>(R.id.head_icon).setOnClickListener(this)
        view!!.findViewById<ConstraintLayout>(R.id.user_info_layout).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.choosecompany_layout).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.auth_layout).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.bind_layout).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.cancel_account_layout).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.help_layout).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.about_layout).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.policy_layout).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.update_layout).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.loginout_layout).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id) {
            // Has three outcomes. A logged-out user goes to login. A logged-in but uncertified
            // user triggers requestCertConfirm, whose answer can come back through
            // onCertConfirmed. A certified user opens PersonInfoActivity.
            R.id.user_info_layout -> {
                if (UserInfoManager.getInstance().onGetLoginStatus()) {
                    if (!UserInfoManager.getInstance().onGetCertStatus()) {
                        mPresenter.requestCertConfirm()
                    } else {
                        openActivity(AcSwitchBean.obtain()
                                .addActivity(PersonInfoActivity::class.java))
                    }
                } else {
                    openActivity(AcSwitchBean.obtain()
                            .addActivity(LoginActivity::class.java))
                }
            }
            R.id.choosecompany_layout -> {
                StatisticsUtil.onEvent(context, "gd_my_xzsf")
                // Certified users first pass the certificate-validity check; uncertified users get
                // the certification dialog instead of the identity picker.
                if (UserInfoManager.getInstance().onGetCertStatus()) {
                    //判断证书是否可用
                    if (isOverdueInterceptor()) {
                        return
                    }
                    openActivity(AcSwitchBean.obtain().addActivity(NewSelectIdentityActivity::class.java))
                } else {
                    CertificationDialog(activity as Context).show()
                }
            }
            // Opens the stored or bundled authorization-management page; see goToAuthView for the
            // fallback order.
            R.id.auth_layout -> {
                StatisticsUtil.onEvent("gd_my_authorizationManager")
                //授权管理
                goToAuthView()

            }
            R.id.bind_layout -> {
                //我的绑定
                goToBindView()

            }
            R.id.cancel_account_layout -> {
                //注销账号
                openActivity(AcSwitchBean.obtain().addActivity(CancelAccountActivity::class.java))
            }
            R.id.help_layout -> {
                //帮助
                StatisticsUtil.onEvent("gd_my_help")
                goToHelpView()

            }
            R.id.about_layout -> {
                MobclickAgent.onEvent(BaseApplication.app, "guangdong_open_about")
                openActivity(AcSwitchBean.obtain().addActivity(AboutActivity::class.java))
            }
            // Opens a fixed page in TaxWebActivity, using the same "url" and "title" bundle keys
            // that openVATDeclareView puts.
            R.id.policy_layout -> {

                val bundle = Bundle()
                bundle.putString("url", "http://etaxapp.guangdong.chinatax.gov.cn/gdgs/html/app/privacy_policy.html")
                bundle.putString("title", "隐私政策")
                openActivity(AcSwitchBean.obtain()
                        .addActivity(TaxWebActivity::class.java)
                        .addBundle(bundle))
            }
            R.id.update_layout -> {
                UpdateProcess.getInstance().checkUpdate(activity as Context)
            }
            R.id.loginout_layout -> {
                // Only the positive button is overridden, so logging out happens only when the
                // user confirms the prompt.
                TalvoniaAlertDialog(activity as Context, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                        .setContent(resources.getString(R.string.confirm_to_exit))
                        .setOnTalvoniaDialogClickListener(object : TalvoniaAlertDialog.OnTalvoniaDialogClick {
                            override fun onClickPositive() {
                                LoginUtil.loginOut(activity as Context)
                            }
                        }).show()
            }
        }
    }

    /**
     * Returns true only when the user is certified and the date-validity code is 1 (invalid toast)
     * or 2 (overdue toast). Any other code, or an uncertified user, returns false with no toast.
     */
    private fun isOverdueInterceptor() :Boolean{
        //已认证
        if (UserInfoManager.getInstance().onGetCertStatus()) {
            //证书不可用
            if (UserInfoManager.getInstance().onGetDateValitity() == 1) {
                iShowToast(R.string.warning_confirm_cert_invalid)
                return true
            }
            //证书已过期
            else if (UserInfoManager.getInstance().onGetDateValitity() == 2) {
                iShowToast(R.string.warning_confirm_cert_overdue)
                return true
            }
        }
        return false
    }

    /**
     * 未登录
     */
    private fun showUnloginView() {
        view!!.findViewById<AppCompatTextView>(R.id.name_text)?.text = "点击登录/注册"
        view!!.findViewById<TextView>(R.id.tv_login_state).text = "未登录"
        view!!.findViewById<RelativeLayout>(R.id.choosecompany_layout)?.visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.auth_layout)?.visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.bind_layout)?.visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.loginout_layout)?.visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.cancel_account_layout)?.visibility = View.GONE
    }

    /**
     * 已登录 未实名认证
     */
    private fun showUncertView() {
        view!!.findViewById<TextView>(R.id.tv_login_state).text = "已登录"
        view!!.findViewById<AppCompatTextView>(R.id.name_text)?.text = "未实名认证"
        view!!.findViewById<RelativeLayout>(R.id.choosecompany_layout)?.visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.auth_layout)?.visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.bind_layout)?.visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.loginout_layout)?.visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.cancel_account_layout)?.visibility = View.VISIBLE
    }

    /**
     * 已登录 已实名认证
     */
    private fun showPersonalInfoView() {
        view!!.findViewById<TextView>(R.id.tv_login_state).text = "已登录"
        view!!.findViewById<RelativeLayout>(R.id.auth_layout)?.visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.bind_layout)?.visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.loginout_layout)?.visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.cancel_account_layout)?.visibility = View.VISIBLE
        val selectedCompany = UserInfoManager.getInstance().onGetSelectedCompany()
        // With a selected company, the name comes from nsrmc and the label is the identity mapped
        // from yhsfdm. Without one, the user's name is shown and the label is cleared.
        if (selectedCompany != null) {
            view!!.findViewById<AppCompatTextView>(R.id.name_text).text = selectedCompany.nsrmc
            view!!.findViewById<TextView>(R.id.tv_choose_company_name)?.text = CodeMapping.getIdentityValue(selectedCompany.yhsfdm)
        } else {
            view!!.findViewById<AppCompatTextView>(R.id.name_text).text = UserInfoManager.getInstance().name
            view!!.findViewById<TextView>(R.id.tv_choose_company_name)?.text = ""
        }
        // When the switch constant is true the choose-company row is always shown; otherwise it
        // appears only if a company is selected.
        if (ConstantValue.IS_COMPANY_PERSON_CAN_SWITCH) {
            view!!.findViewById<RelativeLayout>(R.id.choosecompany_layout)?.visibility = View.VISIBLE
        } else {
            if (selectedCompany != null) {
                view!!.findViewById<RelativeLayout>(R.id.choosecompany_layout)?.visibility = View.VISIBLE
            } else {
                view!!.findViewById<RelativeLayout>(R.id.choosecompany_layout)?.visibility = View.GONE
            }
        }
    }

    /**
     * Puts the optional title and title buttons into the bundle, appends the lt parameter to the
     * URL, and starts TaxWebActivity directly with FLAG_ACTIVITY_NEW_TASK instead of going through
     * openActivity.
     */
    private fun openVATDeclareView(contentBean: VATDeclareContentBean){

        val intent = Intent()
        val bundle = Bundle()
        val extraInfo: VATDeclareExtraBean? = contentBean.extraInfo
        if(extraInfo != null){

            if(extraInfo.title != null){
                bundle.putString("title",extraInfo.title)
            }
            if(extraInfo.titleButton != null){
                val titleButton: List<TitleButtonBean> = extraInfo.titleButton
                // The title buttons travel under the key ACTIVITY_INTENT_TRANS_FIRST as a
                // Serializable list.
                bundle.putSerializable("ACTIVITY_INTENT_TRANS_FIRST", titleButton as Serializable)
            }

        }
        var url = contentBean.value
        try {
            // A null result is written into the query as the text null by the string template.
            val ltValue: String? = UrlUtil.getRuleLt()
            // The lt parameter is joined with "&" when the URL already has a query and with "?"
            // otherwise, e.g. "a/b?x=1" becomes "a/b?x=1&lt=V" and "a/b" becomes "a/b?lt=V". If
            // this throws, the page still opens with the unmodified URL.
            url = if (url.contains("?")) {
                UrlUtil.urlMosaic(url, "&lt=$ltValue")
            } else {
                UrlUtil.urlMosaic(url, "?lt=$ltValue")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        bundle.putString("url",url)
        intent.putExtras(bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // activity!! throws if the fragment is no longer attached when this runs.
        intent.setClass(activity!!, TaxWebActivity::class.java)
        activity!!.startActivity(intent)
    }

    /**
     * Uses the bean saved in preferences first, then the asset entry keyed TaxSqglButton. If
     * neither exists, the click does nothing.
     */
    private fun goToAuthView(){
        val authBean: VATDeclareContentBean? = PreferencesVATDeclare.getTaxAuthManage()
        if(authBean != null){
            openVATDeclareView(authBean)
        }else{
            val contentBean: VATDeclareContentBean? = getLocalVATBean("TaxSqglButton")
            if(contentBean != null){
                openVATDeclareView(contentBean)
            }

        }
    }

    /**
     * Follows the same order as goToAuthView, with TaxQybdButton as the asset key; no bean means
     * no navigation.
     */
    private fun goToBindView(){
        val bindBean: VATDeclareContentBean? = PreferencesVATDeclare.getTaxBindCompany()
        if(bindBean != null){
            openVATDeclareView(bindBean)
        }else{
            val contentBean: VATDeclareContentBean? = getLocalVATBean("TaxQybdButton")
            if(contentBean != null){
                openVATDeclareView(contentBean)
            }
        }
    }
    /**
     * Uses the preference bean when present; otherwise it opens a fixed help page through
     * openActivity instead of reading the asset file.
     */
    private fun goToHelpView(){
        val helpBean: VATDeclareContentBean? = PreferencesVATDeclare.getTaxConsultant()
        if(helpBean != null){
            openVATDeclareView(helpBean)
        }else{
            val bundle = Bundle()
            bundle.putString("url", "https:\\/\\/support.example\\/kfpt-gwt\\/xn?isWebOpen=N&robot=ROBOT_ID_PLACEHOLDER")
            bundle.putString("title", "帮助")
            openActivity(AcSwitchBean.obtain()
                    .addActivity(TaxWebActivity::class.java)
                    .addBundle(bundle))
        }
    }


    /**
     * Reads and parses the asset file with Gson on every call, then scans dataList linearly. If
     * parsing yields null, the non-null cast throws instead of the method returning null.
     */
    private fun getLocalVATBean(key:String): VATDeclareContentBean? {
        //读取本地内容，根据key对应选择界面
        val json: String? = JsonUtil.getJsonFile(activity as Context, "vatdeclareoperations.json")
        val clazzByGson = JsonUtil.getClazzByGson(json, VATDeclareRequestBean::class.java) as VATDeclareRequestBean
        val dataList: List<VATDeclareContentBean> = clazzByGson.dataList
        // The first entry with a matching key wins, so later duplicates are ignored; no match
        // returns null.
        for (i in dataList.indices) {
            if (dataList[i].key == key) {
                return dataList[i]
            }
        }
        return null
    }

    /**
     * Redraws the logged-in states on every resume, which picks up changes made in other
     * activities. In the logged-out case nothing is redrawn here; that layout comes from initView
     * or the LOGIN_OUT subscriber.
     */
    override fun onResume() {
        super.onResume()
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            if (UserInfoManager.getInstance().onGetCertStatus()) {
                //已认证
                showPersonalInfoView()
                //获取授权管理红数字
                val ltValue = UrlUtil.getRuleLt()
                // The counts come back asynchronously through postRedSize, which sets the two
                // badges.
                mPresenter.requestAuthorizeNum(ltValue)

                //判断是否有授权管理权限
                val selectedCompany = UserInfoManager.getInstance().onGetSelectedCompany()
                // Only identity codes 01, 02 and 05 reveal the authorization and binding rows. The
                // emptiness check runs before the code comparisons.
                if (selectedCompany != null && StringUtil.isNotEmpty(selectedCompany.yhsfdm) && (selectedCompany.yhsfdm == "01" || selectedCompany.yhsfdm == "02" || selectedCompany.yhsfdm == "05")) {
                    //判断是否有权限
                    val authLayout = view!!.findViewById<RelativeLayout>(R.id.auth_layout)
                    authLayout.visibility = View.VISIBLE
                    view!!.findViewById<RelativeLayout>(R.id.bind_layout)?.visibility = View.VISIBLE
                }
            }
            //判断是否获得消息总数和反馈总数
            RequestCountMessage().startRequest()
        }


    }

    override fun onCertConfirmed(name: String, id: String) {
        // If the answer arrives while the fragment is not visible, no dialog is shown.
        if (!isVisible) {
            return
        }
        // The ID number is passed through StringTools.encryptCertificates before it is displayed.
        // The dialog's date-validity action calls requestDateValidity on the presenter.
        CertificationedDialog(context)
                .setContent("您已完成实名认证。\n姓名:" + name + "\n证件号码:" + StringTools.encryptCertificates(id))
                .setOnDateValidityClickListener(object : CertificationedDialog.OnDateValidityClickListener {
                    override fun onOnDateValidity() {
                        mPresenter.requestDateValidity()
                    }
                })
                .show()
    }

    //接口请求后，授权管理和绑定界面出现红色点
    override fun postRedSize(numBean: AuthorizeNumBean?) {
        // A null bean hides both badges. Otherwise size drives the authorization badge and
        // qybdSize drives the binding badge.
        if (numBean == null) {
            view!!.findViewById<TextView>(R.id.iv_authorize_prompt)?.visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.iv_bind_prompt)?.visibility = View.INVISIBLE
        } else {
            redPointShow(view!!.findViewById<TextView>(R.id.iv_authorize_prompt), numBean.size)
            redPointShow(view!!.findViewById<TextView>(R.id.iv_bind_prompt), numBean.qybdSize)
        }

    }

    private fun redPointShow(view: TextView?, count: String) {
        // Shows the count unless it is empty or exactly "0". For example, "3" appears as 3, while
        // "0" hides the badge but keeps its layout space because the visibility is INVISIBLE.
        if (StringUtil.isNotEmpty(count) && count != "0") {
            view?.visibility = View.VISIBLE
            view?.text = count
        } else {
            view?.visibility = View.INVISIBLE
        }
    }

    /**
     * Receives events tagged LOGIN and redraws the certified or uncertified state; the message
     * content is ignored.
     */
    @Subscriber(tag = "LOGIN")
    private fun postLogin(message: String?) {
        if (UserInfoManager.getInstance().onGetCertStatus()) {
            //已认证
            showPersonalInfoView()
        } else {
            //未认证
            showUncertView()
            }
        }


    /**
     * Receives LOGIN_OUT events and switches the screen to the logged-out layout.
     */
    @Subscriber(tag = "LOGIN_OUT")
    private fun postLoginOut(message: String?) {
        showUnloginView()
    }

    /**
     * Updates only the identity label. The name text and row visibility catch up on the next
     * onResume, and the label is left as it is when no company is selected.
     */
    @Subscriber(tag = "SELECT_IDENTITY")
    private fun postSelectIdentity(message: String?) {
        //刷新用户信息
        val selectedCompany = UserInfoManager.getInstance().onGetSelectedCompany()
        if (selectedCompany != null) {
            view!!.findViewById<TextView>(R.id.tv_choose_company_name)?.text = CodeMapping.getIdentityValue(selectedCompany.yhsfdm)
        }
    }

}
