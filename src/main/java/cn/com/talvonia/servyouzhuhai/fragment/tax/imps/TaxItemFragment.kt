/*
 * Shows a tax-service tab as either a company card or a personal card, chosen by the "type"
 * argument, above a dynamic tab layout. The card's text and visibility depend on login,
 * certification and selected-company state read from UserInfoManager each time, not cached here.
 * Setup runs from onViewCreated through initView, which needs rootView from betweenCreateView
 * first. Later changes arrive as event-bus "LOGIN", "LOGIN_OUT" and "SELECT_IDENTITY" posts, and
 * on onResume for the personal card. Certification confirmation is requested from mPresenter,
 * which calls back into onCertConfirmed.
 */
package cn.com.talvonia.servyouzhuhai.fragment.tax.imps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.com.talvonia.dynamiclayout.DynamicUtil
import cn.com.talvonia.dynamiclayout.bean.DynamicTabLayoutInfoBean
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.imps.NewSelectIdentityActivity
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseFragment
import cn.com.talvonia.servyouzhuhai.comon.net.bean.mapping.CodeMapping
import cn.com.talvonia.servyouzhuhai.comon.tools.StringTools
import cn.com.talvonia.servyouzhuhai.comon.tools.TabLayoutUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.CertificationDialog
import cn.com.talvonia.servyouzhuhai.comon.view.CertificationedDialog
import cn.com.talvonia.servyouzhuhai.fragment.tax.define.IViewTaxItem

import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.example.servyouappzhuhai.R

import kotlinx.android.synthetic.main.fragment_tax_item.*

import org.simple.eventbus.Subscriber

class TaxItemFragment: TaxBaseFragment(),IViewTaxItem {

    /**
     * Set in betweenCreateView and read only by initView to look up the two containers.
     */
    private var rootView: View? = null
    /**
     * Lazy, so the presenter is built on the first click or dialog action that needs it, not when
     * the fragment is created.
     */
    private val mPresenter by lazy { CtrlTaxItem(this) }

    /**
     * Stays Company unless onCreate finds an int "type" in the arguments; every later branch
     * switches on it.
     */
    private var type = Company
    private lateinit var tag_container: ViewGroup
    private lateinit var content_container: ViewGroup
    /**
     * These card views are nullable and reassigned on every card inflation, so all writes go
     * through ?. and are skipped if the view is missing from the layout.
     */
    private var name_text: TextView? = null
    private var arrow_icon: View? = null
    private var second_text: TextView? = null
    private var third_text: TextView? = null
    /**
     * Only initCompanyCard assigns this, so in a Personal fragment it stays null and the show
     * methods' writes to it do nothing.
     */
    private var switch_btn: View? = null

    companion object {
        const val Company = 1
        const val Personal = 2

        /**
         * Use this factory rather than the constructor so that type comes back from the arguments
         * Bundle when the fragment is recreated.
         */
        fun newInstance(type:Int):TaxItemFragment{
            val bundle = Bundle()
            bundle.putInt("type",type)
            val fragment = TaxItemFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, or no "type" key, the default Company is kept.
        arguments?.let {
            type = it.getInt("type", Company)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_tax_item)
    }

    /**
     * The base class gives the inflated root here, before onViewCreated, which initView relies on.
     */
    override fun betweenCreateView(rootView: View?) {
        super.betweenCreateView(rootView)
        this.rootView = rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * The containers must be looked up before a card method calls tag_container.removeAllViews, or
     * the lateinit access throws.
     */
    private fun initView() {
        rootView?.run {
            content_container = findViewById(R.id.content_container)
            tag_container = findViewById(R.id.tag_container)
        }
        // A type other than Company or Personal builds neither card nor the dynamic layout.
        when(type) {
            Company -> {
                initCompanyCard()
                // The key string picks which dynamic layout config fills content_container;
                // tab_layout is the synthetic view from fragment_tax_item.
                DynamicUtil.setDynamicView(activity, "GDTaxRelatedService", content_container, DynamicTabLayoutInfoBean(tab_layout, null, null))
                TabLayoutUtil.setIndicator(tab_layout, 10, 10)
            }
            Personal -> {
                initPersonalCard()
                DynamicUtil.setDynamicView(activity, "GDTaxRelatedServiceForGR", content_container, DynamicTabLayoutInfoBean(tab_layout, null, null))
                TabLayoutUtil.setIndicator(tab_layout, 10, 10)
            }
        }
    }

    private fun initCompanyCard() {
        // The card is inflated without a parent, so it gets no layout params from tag_container
        // before addView.
        val view = LayoutInflater.from(context).inflate(R.layout.company_card, null)
        // Clearing first keeps repeated calls from stacking cards; onResume depends on this.
        tag_container.removeAllViews()
        tag_container.addView(view)
        name_text = view?.findViewById(R.id.name_text)
        arrow_icon = view?.findViewById(R.id.arrow_icon)
        second_text = view?.findViewById(R.id.second_text)
        third_text = view?.findViewById(R.id.third_text)
        switch_btn = view?.findViewById(R.id.switch_btn)
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            companyLoginedEvent()
        } else {
            showUnloginView()
        }
        // The click is looked up again at click time, so it follows whatever login state holds
        // when tapped.
        view?.setOnClickListener {
            if (UserInfoManager.getInstance().onGetLoginStatus()) {
                toSelectIdentity()
            } else {
                openActivity(AcSwitchBean.obtain().addActivity(LoginActivity::class.java))
            }
        }
    }

    private fun companyLoginedEvent() {
        // Shows the company details only when certified and a company is selected; every other
        // logged-in case shows the bind/select prompt.
        if (UserInfoManager.getInstance().onGetCertStatus()) {
            if (UserInfoManager.getInstance().onGetSelectedCompany() == null) {
                showCompanyDefaultView()
            } else {
                showCompanyInfoView()
            }
        } else {
            showCompanyDefaultView()
        }
    }

    private fun initPersonalCard() {
        val view = LayoutInflater.from(context).inflate(R.layout.personal_card, null)
        tag_container.removeAllViews()
        tag_container.addView(view)
        name_text = view?.findViewById(R.id.name_text)
        arrow_icon = view?.findViewById(R.id.arrow_icon)
        second_text = view?.findViewById(R.id.second_text)
        third_text = view?.findViewById(R.id.third_text)
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            personalLoginedEvent()
        } else {
            showUnloginView()
        }
        // Once logged in and certified, a click on the personal card does nothing.
        view?.setOnClickListener {
            if (UserInfoManager.getInstance().onGetLoginStatus()) {
                if (!UserInfoManager.getInstance().onGetCertStatus()) {
                    mPresenter.requestCertConfirm()
                }
            } else {
                openActivity(AcSwitchBean.obtain().addActivity(LoginActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the personal card is rebuilt on resume, which refreshes it after a return from
        // login or certification screens.
        if (type == Personal && content_container != null && tag_container != null) {
            initPersonalCard()
        }
    }

    private fun personalLoginedEvent() {
        if (UserInfoManager.getInstance().onGetCertStatus()) {
            showPersonalInfoView()
        } else {
            showPersonalDefaultView()
        }
    }

    private fun toSelectIdentity() {
        // When not certified a certification dialog is shown instead; when certified the overdue
        // check may block navigation.
        if (UserInfoManager.getInstance().onGetCertStatus()) {
            if (isOverdueInterceptor()) return
            openActivity(AcSwitchBean.obtain().addActivity(NewSelectIdentityActivity::class.java))
        } else {
            CertificationDialog(activity).show()
        }
    }

    /**
     * 实名认证是否超期拦截
     * @return Boolean true:被拦截
     */
    private fun isOverdueInterceptor(): Boolean {
        if (UserInfoManager.getInstance().onGetCertStatus()) {
            // Values 1 and 2 each show their own warning toast and block; any other value, or no
            // certification, returns false.
            if (UserInfoManager.getInstance().onGetDateValitity() == 1) {
                iShowToast(R.string.warning_confirm_cert_invalid)
                return true
            } else if (UserInfoManager.getInstance().onGetDateValitity() == 2) {
                iShowToast(R.string.warning_confirm_cert_overdue)
                return true
            }
        }
        return false
    }

    /**
     * Also used on "LOGIN_OUT" for both card types.
     */
    private fun showUnloginView() {
        name_text?.text = "未登录"
        arrow_icon?.visibility = View.VISIBLE
        second_text?.text = "您尚未登录，请前往登录"
        third_text?.visibility = View.GONE
        switch_btn?.visibility = View.GONE
    }

    /**
     * Unlike the company version, switch_btn is left as it is.
     */
    private fun showPersonalDefaultView() {
        name_text?.text = "未实名认证"
        arrow_icon?.visibility = View.VISIBLE
        second_text?.text = "您尚未实名认证，请前往实名认证"
        third_text?.visibility = View.GONE
    }

    private fun showCompanyDefaultView() {
        name_text?.text = "企业绑定/选择"
        arrow_icon?.visibility = View.VISIBLE
        second_text?.text = "您尚未绑定/选择企业信息，请"
        third_text?.visibility = View.VISIBLE
        third_text?.text = "往绑定或者选择"
        switch_btn?.visibility = View.GONE
    }

    private fun showPersonalInfoView() {
        name_text?.text = "姓名：${UserInfoManager.getInstance().name}"
        arrow_icon?.visibility = View.GONE
        // The ID number is passed through StringTools.encryptCertificates before display.
        second_text?.text = "身份证号码：${StringTools.encryptCertificates(UserInfoManager.getInstance().cardIdNumber)}"
        third_text?.visibility = View.VISIBLE
        third_text?.text = "联系号码：${getFormatedMobile(StringUtil.nullToBlank(UserInfoManager.getInstance().registerPhone))}"
    }

    /**
     * An 11-character value keeps its first 3 and last 4 characters, e.g. "12345678901" becomes
     * "123****8901"; any other length, blank included, is returned unchanged.
     */
    private fun getFormatedMobile(mobile: String): String {
        return if (mobile.length == 11) {
            "${StringUtil.subLeft(mobile, 3)}****${StringUtil.subRight(mobile, 4)}"
        } else {
            mobile
        }
    }

    private fun showCompanyInfoView() {
        val bean = UserInfoManager.getInstance().onGetSelectedCompany()
        // If the selected company has been cleared since the check in companyLoginedEvent, the
        // card keeps its previous content.
        if (bean != null) {
            name_text?.text = bean.nsrmc
            arrow_icon?.visibility = View.GONE
            val shxydm: String
            // shxydm is preferred; gsnsrsbh is used only when shxydm is blank.
            shxydm = if (StringUtil.isNotBlank(bean.shxydm)) {
                bean.shxydm
            } else {
                bean.gsnsrsbh
            }
            second_text?.text = "纳税人识别号：${StringTools.encryptNsrsbh(shxydm)}"
            third_text?.visibility = View.VISIBLE
            third_text?.text = "身份：${CodeMapping.getIdentityValue(bean.yhsfdm)}"
            switch_btn?.visibility = View.VISIBLE
        }
    }

    override fun onCertConfirmed(name: String, id: String) {
        // The presenter callback may arrive while the fragment is hidden; then no dialog is shown.
        if (isVisible) {
            CertificationedDialog(context).setContent("您已完成实名认证。\n姓名:$name\n证件号码:${StringTools.encryptCertificates(id)}")
                    .setOnDateValidityClickListener(object : CertificationedDialog.OnDateValidityClickListener {
                        override fun onOnDateValidity() {
                            // The dialog's date-validity action sends a second request through the
                            // same presenter.
                            mPresenter.requestDateValidity()
                        }
                    }).show()
        }
    }

    /**
     * The event payload is ignored; the card is redrawn from UserInfoManager state.
     */
    @Subscriber(tag = "LOGIN")
    private fun postLogin(value: String) {
        // Only the logged-in branches are run, so this relies on login having already been
        // recorded in UserInfoManager.
        when(type) {
            Company -> {
                companyLoginedEvent()
            }
            Personal -> {
                personalLoginedEvent()
            }
        }
    }

    @Subscriber(tag = "LOGIN_OUT")
    private fun postLoginOut(value: String) {
        showUnloginView()
    }

    /**
     * Redrawing here lets a company card pick up a company chosen in NewSelectIdentityActivity
     * without waiting for a resume.
     */
    @Subscriber(tag = "SELECT_IDENTITY")
    private fun postSelectIdentity(value: String) {
        when(type) {
            Company -> {
                companyLoginedEvent()
            }
            Personal -> {
                personalLoginedEvent()
            }
        }
    }

}
