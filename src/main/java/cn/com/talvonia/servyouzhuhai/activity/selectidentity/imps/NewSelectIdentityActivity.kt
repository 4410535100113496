/*
 * Shows a list of taxpayer companies, filters it as the user types, lets the user check at most
 * one company and then enter as that company or, when allowed, without one. onCreate builds the
 * title and views and then hands the launch extras to the controller. The controller fills the
 * list through onInitSelect, onInitForceSelect or onRefreshCompanyList. The row-click handler
 * keeps selectCompany and isCompany in step with the checked row. The bottom button reads that
 * state to either confirm the company in a two-button dialog or fall back to the flag
 * ConstantValue.IS_COMPANY_PERSON_CAN_SWITCH. Back navigation is allowed only when the screen was
 * opened without extras.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectidentity.imps

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

import cn.com.talvonia.servyouzhuhai.activity.selectidentity.adapter.SelectCompanyAdapter
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.define.ICtrlSelectIdentity
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.define.IViewSelectIdentity
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue
import cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor.DialogInterceptorUserInfoFill
import cn.com.talvonia.servyouzhuhai.comon.user.bean.IRole
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog

import com.app.baseframework.base.plugin.ActivityFinder
import com.app.baseframework.util.StringUtil
import com.cn.talvonia.taxtemplatebase.view.EditTextWithDelete
import com.example.servyouappzhuhai.R

import java.util.LinkedList

/**
 * 选择纳税人身份界面
 */
@ActivityFinder(value = R.layout.activity_select_identity_new)
class NewSelectIdentityActivity : TaxBaseActivity(),IViewSelectIdentity {
    /**
     * True only while a row is checked; the bottom button's click handler branches on this value,
     * not on selectCompany.
     */
    internal var isCompany = false
    /**
     * 是否是初始化时的选择
     */
    private var isInitSelect: Boolean = false
    /**
     * ctrl层生命对象
     */
    internal val mCtrl: ICtrlSelectIdentity by lazy {
        // Created on first access, which is the iStartParserBundle call in onCreate.
        CtrlSelectIdentityImp(this)
    }

    /**
     * 纳税人信息列表数据源
     */
    private val list: LinkedList<TaxCompanyBean> = LinkedList()
    /* 选中的企业（列表筛选后仍是同一家） */
    internal var selectCompany: TaxCompanyBean? = null

    internal val adapter: SelectCompanyAdapter by lazy {
        SelectCompanyAdapter(list)
    }

    /**
     * initView runs before the controller parses the extras, so the adapter and its listeners
     * already exist when the list callbacks arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle()
        initView()
        mCtrl.iStartParserBundle(intent.extras)
    }

    private fun initTitle() {
        // 设置title的显示内容
        onShowCenterTitle(R.string.title_select_identity)
    }

    /**
     * 初始化界面,集成此方法实现初始化布局.
     */
    private fun initView() {

        // Filtering happens after every edit, including clearing the field; a checked company that
        // is filtered out stays in selectCompany.
        findViewById<EditTextWithDelete>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // 数据筛选
                adapter.screenData(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        adapter.setOnItemClickListener { adapter, view, i ->
            val selectItem = adapter.getItem(i) as TaxCompanyBean?
            if (selectItem != null) {
                // Rows without gszdjxh are refused before any selection state changes, so
                // selectCompany and the checks stay as they were.
                if(StringUtil.isEmpty(selectItem.gszdjxh)){
                    TalvoniaAlertDialog(this@NewSelectIdentityActivity,TalvoniaAlertDialog.TYPE_CONFIRM)
                            .setContent("您好！当前纳税人暂不能使用此APP办理增值税、发票相关业务，如需办理其他税（费）业务，请登录广东省电子税务局网页或广东税务微信公众号进行办理。")
                            .show()
                    return@setOnItemClickListener
                }
                // Checked only after the gszdjxh test, so a row that fails both tests shows just
                // the first dialog.
                if (StringUtil.equals(selectItem.sxqybz,"B")) {
                    TalvoniaAlertDialog(this@NewSelectIdentityActivity,TalvoniaAlertDialog.TYPE_CONFIRM)
                            .setContent("您好！您选择的企业是纯社保单位，请通过其他渠道进入办理！谢谢！")
                        .show()
                    return@setOnItemClickListener
                }
                // Clears the check on the previously chosen company (shown or filtered out) so that
                // at most one is checked; clicking the same row again skips this and only toggles it.
                if (this@NewSelectIdentityActivity.selectCompany != null && this@NewSelectIdentityActivity.selectCompany !== selectItem) {
                    this@NewSelectIdentityActivity.selectCompany?.isChecked = false
                }
                this@NewSelectIdentityActivity.selectCompany = selectItem
                // A second click on the checked row unchecks it, which sets isCompany to false
                // while selectCompany keeps that company.
                selectItem.isChecked = !selectItem.isChecked
                // Redraws every row, because both the previously checked row and the clicked row
                // may have changed.
                adapter.notifyDataSetChanged()
                if (selectItem.isChecked) {
                    this@NewSelectIdentityActivity.isCompany = true
                    // With switching allowed, the button label follows the check state: the
                    // company label when checked, the personal label when unchecked.
                    if (ConstantValue.IS_COMPANY_PERSON_CAN_SWITCH) {
                        val button = this@NewSelectIdentityActivity.findViewById<Button>(R.id.btn_select_company)
                        button.text = "企业进入"
                    }
                } else {
                    this@NewSelectIdentityActivity.isCompany = false
                    if (ConstantValue.IS_COMPANY_PERSON_CAN_SWITCH) {
                        val button = this@NewSelectIdentityActivity.findViewById<Button>(R.id.btn_select_company)
                        button.text = "个人进入"
                    }
                }
            }
        }

        this.findViewById<RecyclerView>(R.id.identity_recycler).apply {
            layoutManager = LinearLayoutManager(this@NewSelectIdentityActivity)
        }

        this.findViewById<RecyclerView>(R.id.identity_recycler).adapter = this.adapter

        // With switching disallowed, the label is set once to the company label and the click
        // handler never changes it.
        if (!ConstantValue.IS_COMPANY_PERSON_CAN_SWITCH) {
            val button = this.findViewById<Button>(R.id.btn_select_company)
            button.text = "企业进入"
        }

        this.findViewById<Button>(R.id.btn_select_company).setOnClickListener {
            if (isCompany) {
                // isCompany is only true after a row was checked, so selectCompany is not null here.
                val company = selectCompany
                // A selected company with an empty name makes the click do nothing, with no
                // dialog.
                if (company != null && StringUtil.isNotEmpty(company.companyName)) {
                    // The {0} placeholder in the resource string, wherever it appears, is replaced
                    // by the company name; for example, a name "Acme" turns "{0}" into "Acme".
                    val content = resources.getString(R.string.confirm_to_select)
                            .replace("{0}", company.companyName)
                    // The company is handed to SelectDialogClickListener, so the dialog acts on
                    // the company captured at click time even if the selection changes later.
                    TalvoniaAlertDialog(this@NewSelectIdentityActivity, TalvoniaAlertDialog.TYPE_TWO_BUTTONS).apply {
                        setContent(content).setOnTalvoniaDialogClickListener(
                                SelectDialogClickListener(this@NewSelectIdentityActivity, company)).show()
                    }
                }
            } else {
                // No row is checked here: with switching allowed the controller is asked with a
                // null company, otherwise the user is told to pick a company.
                if (ConstantValue.IS_COMPANY_PERSON_CAN_SWITCH) {
                    mCtrl.requestSelectCompany(null)
                } else {
                    TalvoniaAlertDialog(this@NewSelectIdentityActivity, TalvoniaAlertDialog.TYPE_CONFIRM).setContent("请选择企业").show()
                }
            }
        }
    }

    /**
     * Deliberately empty; menu authorization has no effect on this screen.
     */
    override fun onSetMenuAuthorizeEnabled(enabled: Boolean) {

    }

    /**
     * Only adds the empty placeholder for a null or zero-size list; a non-empty list leaves the
     * adapter's empty view as it was.
     */
    private fun checkCompanys(companys: List<TaxCompanyBean>?) {
        // 如果数据为空，则显示数据为空占位图
        if (companys == null || companys.size == 0) {
            adapter.setEmptyView(R.layout.activity_select_identity_empty, this.findViewById<RecyclerView>(R.id.identity_recycler))
        }
    }

    /**
     * Unlike onInitSelect, this never sets isInitSelect, so back presses stay ignored after a
     * forced selection.
     */
    override fun onInitForceSelect(companys: MutableList<TaxCompanyBean>?, mRole: IRole?) {
        if (companys != null) {
            adapter.setAllList(companys)
            adapter.setNewData(companys)
            checkCompanys(companys)
        }
    }

    override fun onInitSelect(companys: MutableList<TaxCompanyBean>?) {
        // Opening without extras counts as the initial selection: it unlocks onBackPressed and
        // shows a close button in the title.
        if (intent?.extras == null) {
            isInitSelect = true
            // 无启动参数时视为初始化选择，显示关闭按钮
            onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
        }
        if (companys != null) {
            adapter.setAllList(companys)
            adapter.setNewData(companys)
            checkCompanys(companys)
        }
    }

    /**
     * Replaces the rows but leaves selectCompany and isCompany as they were.
     */
    override fun onRefreshCompanyList(companys: List<TaxCompanyBean>?) {
        if (companys != null) {
            checkCompanys(companys)
            adapter.setAllList(companys)
            adapter.setNewData(companys)
        }
    }

    override fun showFailureDialog(error: String?) {
        // Skips the dialog while the Activity is finishing, since a dialog shown on a closing
        // window cannot be displayed.
        if (!isFinishing) {
            TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR).setContent(error).show()
        }
    }

    override fun showUserInfoFillDialog() {
        DialogInterceptorUserInfoFill(this).onShowDialog()
    }

    /**
     * Outside the initial selection the back press is swallowed, so the user must leave through a
     * selection.
     */
    override fun onBackPressed() {
        if (isInitSelect) {
            // 初始化选择的情况下才可以返回
            super.onBackPressed()
        }
    }
}
