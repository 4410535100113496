/*
 * Drives a bank-card identity verification form: the user picks a certificate type, enters name,
 * certificate number, expiry, sex, birth date and card number, and agrees to a protocol. The
 * first-time and update flows differ; update mode locks the identity fields and fills them from
 * the current role and locally stored certificate data. Pickers and date dialogs call back into
 * setSelectedData and iDateSet, which write straight into the on-screen views. The Next button
 * reads those views back, validates them in a fixed order and packs them into confirmCertInfo for
 * the presenter's checkCertInfo. After successCheck, it opens the SMS confirmation screen, and
 * that screen's result is handed back to the presenter.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.cardcert.imps

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertOrderBean
import cn.com.talvonia.servyouzhuhai.activity.certification.cardcert.define.ICtrlCardCert
import cn.com.talvonia.servyouzhuhai.activity.certification.cardcert.define.IViewCardCert
import cn.com.talvonia.servyouzhuhai.activity.login.LoginCommon
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps.SmsConfirmActivity
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType
import cn.com.talvonia.servyouzhuhai.comon.manager.TimeManager
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil
import cn.com.talvonia.servyouzhuhai.comon.tools.DateConvertUtil
import cn.com.talvonia.servyouzhuhai.comon.tools.ListUtil
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.CountryFilter
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.IDCardFilter
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.CertNumberMeditor
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.DateSelectDialog
import cn.com.talvonia.servyouzhuhai.comon.view.MenuItemView
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.IDataMapping
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.ISelectedCallBack
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.PickerBean
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.PickerWindow

import com.app.baseframework.base.plugin.ActivityFinder
import com.app.baseframework.util.DateUtil
import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.app.baseframework.view.toast.ToastTools
import com.app.baseframework.web.WebNewActivity
import com.example.servyouappzhuhai.R

import java.util.ArrayList
import java.util.Date

/**
 * 银行卡实名认证
 */
@ActivityFinder(R.layout.activity_card_cert)
class CardCertActivity : TaxBaseActivity(), IViewCardCert, DateSelectDialog.IDateSetListener, ISelectedCallBack,
        MenuItemView.OnCheckButtonChangedListener {

    /**
     * Created on first use, so the presenter is only built once the activity is running and can be
     * passed as its view.
     */
    private val mPresenter : ICtrlCardCert by lazy {
        CtrlCardCert(this)
    }

    /**
     * Fixed two-item list for the sex picker; the order is the order shown.
     */
    private val sexList : MutableList<IDataMapping> = ArrayList()


    /**
     * Filled from CertificateUtil in the init block; findCertType and the certificate-type picker
     * both read it.
     */
    private var certificateTypeList : List<IDataMapping> = ArrayList()

    /**
     * Holds only a date chosen through the expiry dialog. Unchecking the long-term switch writes
     * this value back, so it stays empty when no date was ever picked.
     */
    private var mLastSelectExpire : String = ""
    private var mLastSelectBorn : String = ""
    /**
     * Stays null when no list entry matched a looked-up code; the Next button refuses to continue
     * while it is null.
     */
    private var selectedCertificate : IDataMapping? = null
    /**
     * One instance is reused for every submission, so fields not reassigned on a later attempt,
     * such as orderId or smxxid, keep their earlier values.
     */
    private var confirmCertInfo : ConfirmCertInfo = ConfirmCertInfo()

    /**
     * Lazy because the intent is only available once the activity is attached; a missing extra or
     * missing bundle both mean false.
     */
    private val isUpdate : Boolean by lazy {
        intent?.extras?.getBoolean("isUpdate", false) ?: false
    }

    /**
     * Runs during construction, after the property initializers above it. selectedCertificate must
     * stay declared before this block, or its null initializer would overwrite the preselection.
     */
    init {
        certificateTypeList = CertificateUtil.getCertificateTypeListOfUnioncard()
        // Preselects the entry with code "201" when the list contains one; otherwise the selection
        // stays null.
        findCertType("201")
        sexList.add(PickerBean("男"))
        sexList.add(PickerBean("女"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        TimeManager.getInstance().setOpenPeopleDetail(System.currentTimeMillis())
    }

    /**
     * Dismisses either dialog if it is still showing, before the base teardown, so no dialog
     * window outlives the activity.
     */
    override fun onDestroy() {
        aliAskDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        goSDKDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        super.onDestroy()
    }

    /**
     * Assigned in initView. setCertRelationOfView uses it, so that method must not run before
     * initView has created the filter.
     */
    lateinit var countryFilter: CountryFilter

    /**
     * Sets the title and return button, wires the name, number and long-term controls, and in
     * update mode fills and locks the identity fields. It then registers the click rows and
     * applies the rules for the current certificate type.
     */
    private fun initView() {
        if (isUpdate) {
            onShowCenterTitle(R.string.title_date_validity)
        } else {
            onShowCenterTitle(R.string.title_people_detail)
        }
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
        findViewById<MenuItemView>(R.id.div_people_longexpire).setCheckedChangedListener(this)

        // The certificate-number field is bound together with an IDCardFilter, which receives the
        // sex and birth views, and with the country filter, so edits to the number reach those
        // views through the meditor.
        val meditor = CertNumberMeditor()
        countryFilter = CountryFilter(findViewById(R.id.tv_people_detail_country))
        meditor.bind(findViewById(R.id.et_peopledetail_id), IDCardFilter(findViewById(R.id.tv_peopledetail_sex_value), findViewById(R.id.tv_peopledetail_born_value)), countryFilter)
        val etConfirmName = findViewById<EditText>(R.id.et_peopledetail_name)

        // When the name field loses focus, leading and trailing characters up to and including
        // space are stripped. closeKeyBord's clearFocus also triggers this before validation reads
        // the name.
        etConfirmName.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                findViewById<EditText>(R.id.et_peopledetail_name).setText(findViewById<EditText>(R.id.et_peopledetail_name).text.toString().trim { it <= ' ' })
            }
        }
        findViewById<EditText>(R.id.et_peopledetail_id).addTextChangedListener(noSpaceTextWatcher)
        // Shows the type preselected in init; with no preselection the label keeps its layout
        // text.
        selectedCertificate?.let {
            findViewById<TextView>(R.id.tv_peopledetail_id_type_value).text = selectedCertificate?.mappingInfo
        }
        //设置手机号
        findViewById<TextView>(R.id.et_peopledetail_mobile).text = UserInfoManager.getInstance().registerPhone
        // Birth date and sex start locked for every type; only choosing a type other than "201" in
        // setSelectedData unlocks them.
        findViewById<TextView>(R.id.tv_peopledetail_born_value).isEnabled = false
        findViewById<TextView>(R.id.tv_peopledetail_sex_value).isEnabled = false
        findViewById<RelativeLayout>(R.id.div_people_born).isEnabled = false
        findViewById<RelativeLayout>(R.id.div_people_sex).isEnabled = false
        // Update mode: name, number, type and mobile become read-only, and only the expiry can be
        // changed.
        if (isUpdate) {
            findViewById<RelativeLayout>(R.id.div_people_id_type).isEnabled = false
            findViewById<EditText>(R.id.et_peopledetail_name).isEnabled = false
            findViewById<EditText>(R.id.et_peopledetail_id).isEnabled = false
            findViewById<TextView>(R.id.et_peopledetail_mobile).isEnabled = false
            val date = intent?.extras?.getString("ACTIVITY_INTENT_TRANS_FIRST") ?: ""
            val role = UserInfoManager.getInstance().onGetRole()
            // Role data is copied only when roleType is 2; any other role leaves those fields as
            // set above.
            if (null != role && 2 == role.roleType) {
                findViewById<TextView>(R.id.et_peopledetail_mobile).text = role.mobile
                findViewById<EditText>(R.id.et_peopledetail_name).setText(role.name)
                findViewById<EditText>(R.id.et_peopledetail_id).setText(role.cardIdNumber)
            }
            // Stored certificate data overrides the type label, birth date and sex. If no match is
            // found for its zjlx, the earlier selection stays.
            val certRole = LocalStorageUtil.getCertRole()
            if (null != certRole) {
                findCertType(certRole.zjlx)
                findViewById<TextView>(R.id.tv_peopledetail_id_type_value).text = selectedCertificate?.mappingInfo
                var birth: String
                // csrq may be epoch millis or an already formatted date. A non-numeric value such
                // as "1990-01-01" makes toLong throw, and the raw string is then shown as it is.
                try {
                    birth = DateUtil.getDateFromMillis(certRole.csrq.toLong())
                } catch (e: Exception) {
                    birth = certRole.csrq
                }
                findViewById<TextView>(R.id.tv_peopledetail_born_value).text = birth
                findViewById<TextView>(R.id.tv_peopledetail_sex_value).text = getSexName(certRole.xb)
            }
            // An expiry passed in the intent is shown as given; otherwise today's date is
            // formatted as the default.
            if (StringUtil.isEmpty(date)) {
                findViewById<TextView>(R.id.tv_peopledetail_expire_value).text = DateUtil.getDateFormat(Date())
            } else {
                findViewById<TextView>(R.id.tv_peopledetail_expire_value).text = date
            }
        }
        findViewById<RelativeLayout>(R.id.div_people_expire).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.div_people_sex).setOnClickListener(this)
        findViewById<Button>(R.id.btn_peopledetail_next).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cert_peopledetail_principle).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.div_people_id_type).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.div_people_born).setOnClickListener(this)

        // Run last, because it may remove the sex click listener that was just registered above.
        setCertRelationOfView()
    }

    /**
     * For an identity-card type, the sex row is locked, its click listener is removed and its
     * arrow hidden. For any other type the row is enabled and clickable again. The country filter
     * is told the current type code in both cases.
     */
    private fun setCertRelationOfView() {
        if (CertificateUtil.isIdentityCard(selectedCertificate)) {
            findViewById<RelativeLayout>(R.id.div_people_sex).isEnabled = false
            findViewById<RelativeLayout>(R.id.div_people_sex).setOnClickListener(null)
            findViewById<ImageView>(R.id.iv_peopledetail_sex_arraw).visibility = View.INVISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.div_people_sex).isEnabled = true
            findViewById<RelativeLayout>(R.id.div_people_sex).setOnClickListener(this)
            findViewById<ImageView>(R.id.iv_peopledetail_sex_arraw).visibility = View.VISIBLE
        }
        countryFilter.setCertTypeCode(selectedCertificate?.mappingCode)
    }

    /**
     * Converts the stored sex code for display: "0" and "1" map to the two picker labels, and
     * anything else, including null, gives an empty string.
     */
    private fun getSexName(sex : String?) : String {
        when {
            TextUtils.equals(sex, "0") -> return "男"
            TextUtils.equals(sex, "1") -> return "女"
            else                       -> return ""
        }
    }

    /**
     * Hides the keyboard first so a pending name trim and any focused edit are settled. It then
     * routes by view id: Next validates and submits, and the other rows open a picker, a date
     * dialog or the protocol page.
     */
    override fun onClick(v : View) {
        super.onClick(v)
        // Each call does something only for the field that currently has focus.
        closeKeyBord(findViewById(R.id.et_peopledetail_name))
        closeKeyBord(findViewById(R.id.et_peopledetail_id))
        closeKeyBord(findViewById(R.id.et_peopledetail_card))
        when (v.id) {

            R.id.btn_peopledetail_next                    -> {
                if (StringUtil.isEmpty(getViewData(1))) {
                    ToastTools.showToast("请输入用户名")
                    return
                }
                if (selectedCertificate == null) {
                    iShowDialog("请选择证件类型")
                    return
                }
                if (StringUtil.isEmpty(getViewData(2))) {
                    ToastTools.showToast("请输入证件号码")
                    return
                }
                // Format check depends on the selected type code; the error hint is built for that
                // same code.
                if (!CertificateUtil.checkCertTypeValidity(selectedCertificate!!.mappingCode, getViewData(2))) {
                    iShowDialog(CertificateUtil.getCheckFailHint(this, selectedCertificate!!.mappingCode))
                    return
                }
                if (StringUtil.isEmpty(getViewData(3))) {
                    ToastTools.showToast("请选择有效期")
                    return
                }
                // Rejects an expiry whose parsed time is already past. The long-term value
                // "9999-12-31" always passes.
                if (DateUtil.getDateByDateFormat(getViewData(3)).time < System.currentTimeMillis()) {
                    ToastTools.showToast("请选择正确的证件有效期止")
                    return
                }
                if (StringUtil.isEmpty(getViewData(4))) {
                    ToastTools.showToast("请选择性别")
                    return
                }
                if (StringUtil.isEmpty(findViewById<TextView>(R.id.tv_peopledetail_born_value)?.text.toString())) {
                    ToastTools.showToast("请选择出生日期")
                    return
                }
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_peopledetail_card)?.text.toString().trim())) {
                    ToastTools.showToast("请输入银行卡号")
                    return
                }
                // Only an unchecked agreement box stops here, and it shows an error dialog instead
                // of a toast.
                if (findViewById<CheckBox>(R.id.cb_cert_peopledetail_confirm).isChecked) {
                } else {
                    showFailureDialog("请勾选用户协议")
                    return
                }
                confirmCertInfo.yhid = UserInfoManager.getInstance().getUserID()
                confirmCertInfo.xm = findViewById<EditText>(R.id.et_peopledetail_name)?.text.toString().trim()
                confirmCertInfo.zjlx = selectedCertificate?.mappingCode
                confirmCertInfo.zjhm = getViewData(2)
                confirmCertInfo.zjyxqz = getViewData(3)
                // Sex is encoded from the label: the first picker label gives "0", and every other
                // text gives "1".
                confirmCertInfo.xb = if (findViewById<TextView>(R.id.tv_peopledetail_sex_value)?.text.toString() == "男") "0" else "1"
                confirmCertInfo.csrq = findViewById<TextView>(R.id.tv_peopledetail_born_value)?.text.toString()
                confirmCertInfo.gjdq = countryFilter.getCountryCode()
                confirmCertInfo.yhkh = findViewById<EditText>(R.id.et_peopledetail_card)?.text.toString().trim()
                confirmCertInfo.sjhm = UserInfoManager.getInstance().registerPhone
                // smxxid is set only in update mode; a first-time submission leaves it unset.
                if (isUpdate) {
                    confirmCertInfo.smxxid = UserInfoManager.getInstance().getSmxxid()
                }
                // Nothing navigates here; the presenter reports the outcome through successCheck
                // or showFailureDialog.
                mPresenter.checkCertInfo(confirmCertInfo)
            }
            // Opens the expiry picker at the currently shown date, or with showLimitNow(1) when
            // empty or unparsable.
            R.id.div_people_expire                        -> {
                val expireBox = DateSelectDialog(this, this,
                        true, "expire")
                val tDate = findViewById<TextView>(R.id.tv_peopledetail_expire_value).text.toString()
                if (TextUtils.isEmpty(tDate)) {
                    expireBox.showLimitNow(1)
                } else {
                    try {
                        val split = tDate.trim { it <= ' ' }.split(Regex("-"))
                        // DatePicker months are zero-based, so "2030-05-17" opens as
                        // showInited(2030, 4, 17); iDateSet adds the 1 back.
                        expireBox.showInited(split[0].toInt(), split[1].toInt() - 1, split[2].toInt())
                    } catch (e : Exception) {
                        expireBox.showLimitNow(1)
                        e.printStackTrace()
                    }
                }
            }
            // Opens the sex picker, preselecting the current label when one is shown.
            R.id.div_people_sex                           -> {
                val sexView = findViewById<TextView>(R.id.tv_peopledetail_sex_value)
                val sex = sexView.text.toString()
                if (TextUtils.isEmpty(sex)) {
                    PickerWindow("SEX", sexList, this, this).onShow()
                } else {
                    PickerWindow("SEX", sexList, PickerBean(sex), this, this).onShow()
                }
            }
            R.id.tv_cert_peopledetail_principle           -> {
                val aBundle = Bundle()
                aBundle.putString("url", "http://etaxapp.guangdong.chinatax.gov.cn/gdgs/xy_app_smrz.html")
                aBundle.putString("title", "广东省电子税务局实名认证协议")
                openActivity(AcSwitchBean.obtain().addActivity(WebNewActivity::class.java).addBundle(aBundle))
            }
            R.id.div_people_id_type                       -> {
                // The picker lists only the types loaded in init; its choice returns through
                // setSelectedData with tag "CERTIFICATE_TYPE".
                PickerWindow("CERTIFICATE_TYPE", certificateTypeList, this, this).onShow()
            }
            R.id.div_people_born                          -> {
                val bornBox = DateSelectDialog(this, this,
                        true, "born")
                val tDate = findViewById<TextView>(R.id.tv_peopledetail_born_value).text.toString()
                if (TextUtils.isEmpty(tDate)) {
                    bornBox.show()
                } else {
                    try {
                        val split = tDate.trim { it <= ' ' }.split(Regex("-"))
                        bornBox.showInited(split[0].toInt(), split[1].toInt() - 1, split[2].toInt())
                    } catch (e : Exception) {
                        bornBox.show()
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Only acts on a focused field: it drops focus and asks the input method to hide the soft
     * keyboard for that field's window.
     */
    private fun closeKeyBord(mEditText : EditText) {
        if (mEditText.hasFocus()) {
            mEditText.clearFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
        }
    }

    /**
     * Skipped while the activity is finishing, since showing a dialog on a closing window can
     * fail.
     */
    override fun showFailureDialog(error : String) {
        if (!isFinishing) {
            TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR)
                    .setContent(error)
                    .show()
        }
    }

    /**
     * Stores the order id from the passed check on the shared info object and opens SMS
     * confirmation with it.
     */
    override fun successCheck(certOrderBean : CertOrderBean) {
        confirmCertInfo?.orderId = certOrderBean.orderId
        val aBundle = Bundle()
        aBundle.putString("ACTIVITY_INTENT_TRANS_FIRST", "CERT_CARD")
        aBundle.putSerializable("ACTIVITY_INTENT_TRANS_SECOND", confirmCertInfo)
        // Request code 1 marks this launch; its result returns in onActivityResult and is passed
        // to the presenter.
        openActivity(AcSwitchBean.obtain()
                .addActivity(SmsConfirmActivity::class.java)
                .addBundle(aBundle)
                .addRequestCode(1))
    }

    /**
     * Reads one form value by numeric tag: 1 is the trimmed name, 2 the number, 3 the expiry and 4
     * the sex label. Any other tag returns null.
     */
    private fun getViewData(tag : Int) : String? {
        when (tag) {
            1 -> return if (findViewById<EditText>(R.id.et_peopledetail_name) != null) {
                findViewById<EditText>(R.id.et_peopledetail_name).text.toString().trim { it <= ' ' }
            } else ""
            2 -> return if (findViewById<EditText>(R.id.et_peopledetail_id) != null) {
                // Upper-cases a lowercase check letter, so "1234x" is validated and submitted as
                // "1234X".
                findViewById<EditText>(R.id.et_peopledetail_id).text.toString().replace("x", "X")
            } else ""
            3 -> return if (findViewById<TextView>(R.id.tv_peopledetail_expire_value) != null) {
                findViewById<TextView>(R.id.tv_peopledetail_expire_value).text.toString()
            } else ""
            4 -> return if (findViewById<TextView>(R.id.tv_peopledetail_sex_value) != null) {
                findViewById<TextView>(R.id.tv_peopledetail_sex_value).text.toString()
            } else ""
            else -> return null
        }
    }

    /**
     * Receives dates from both dialogs and tells them apart by the tag given at creation. The tag
     * "expire" also updates mLastSelectExpire, and "born" updates mLastSelectBorn.
     */
    override fun iDateSet(datePicker : DatePicker?, year : Int, monthOfYear : Int, dayOfMonth : Int,
                          tag : String?) {
        if (StringUtil.equals(tag, "expire")) {
            // monthOfYear is zero-based, so a May selection arrives as 4 and is stored as month 5.
            mLastSelectExpire = DateConvertUtil.getValuedDate(year, monthOfYear + 1, dayOfMonth)
            findViewById<TextView>(R.id.tv_peopledetail_expire_value).text = mLastSelectExpire
        } else if (StringUtil.equals(tag, "born")) {
            mLastSelectBorn = DateConvertUtil.getValuedDate(year, monthOfYear + 1, dayOfMonth)
            findViewById<TextView>(R.id.tv_peopledetail_born_value).text = mLastSelectBorn
        }
    }

    /**
     * Handles both pickers. A type change clears the entered number, which was checked against the
     * old type. It then unlocks birth date and sex, locks them again for code "201", and reapplies
     * the type rules.
     */
    override fun setSelectedData(tag : String, selectedData : IDataMapping) {
        if (StringUtil.equals(tag, "SEX")) {
            findViewById<TextView>(R.id.tv_peopledetail_sex_value).text = selectedData.mappingInfo
        } else if (StringUtil.equals(tag, "CERTIFICATE_TYPE")) {
            // Cleared before switching types; setText passes through the attached text watchers.
            findViewById<EditText>(R.id.et_peopledetail_id).setText("")
            selectedCertificate = selectedData
            findViewById<TextView>(R.id.tv_peopledetail_id_type_value).text = selectedData.mappingInfo
            findViewById<TextView>(R.id.tv_peopledetail_born_value).isEnabled = true
            findViewById<TextView>(R.id.tv_peopledetail_sex_value).isEnabled = true
            findViewById<RelativeLayout>(R.id.div_people_born).isEnabled = true
            findViewById<RelativeLayout>(R.id.div_people_sex).isEnabled = true
            // Re-locks birth date and sex for code "201", so only other types leave them editable.
            if (selectedData.mappingCode == "201") {
                findViewById<TextView>(R.id.tv_peopledetail_born_value).isEnabled = false
                findViewById<TextView>(R.id.tv_peopledetail_sex_value).isEnabled = false
                findViewById<RelativeLayout>(R.id.div_people_born).isEnabled = false
                findViewById<RelativeLayout>(R.id.div_people_sex).isEnabled = false
            }
            setCertRelationOfView()
        }
    }

    /**
     * Only one MenuItemView registers this listener, so viewId is not checked. Checking shows
     * "9999-12-31" and locks the expiry row; unchecking unlocks it and restores the last dialog
     * date.
     */
    override fun onCheckedChanged(viewId : Int, isChecked : Boolean) {
        if (isChecked) {
            findViewById<RelativeLayout>(R.id.div_people_expire).isEnabled = false
            findViewById<TextView>(R.id.tv_peopledetail_expire_value).text = "9999-12-31"
        } else {
            findViewById<RelativeLayout>(R.id.div_people_expire).isEnabled = true
            // In update mode the date taken from the intent is not held in mLastSelectExpire, so
            // it comes back as empty here.
            findViewById<TextView>(R.id.tv_peopledetail_expire_value).text = mLastSelectExpire
        }
    }

    private var aliAskDialog : TalvoniaAlertDialog? = null

    private var goSDKDialog : TalvoniaAlertDialog? = null

    /**
     * Linear search by mapping code over the loaded list; an empty list or no match leaves
     * selectedCertificate as it was.
     */
    private fun findCertType(certTypeCode : String?) {
        if (ListUtil.isNotEmpty(certificateTypeList)) {
            for (mapping in certificateTypeList) {
                // The loop does not stop at the first hit, so if codes repeat, the last matching
                // entry wins.
                if (StringUtil.equals(mapping.mappingCode, certTypeCode)) {
                    selectedCertificate = mapping
                }
            }
        }
    }

    // 去掉证件号码中输入的空格
    private val noSpaceTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {
        }

        override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {
        }

        // Strips every space from the certificate number, so pasted text like "12 34" becomes
        // "1234".
        override fun afterTextChanged(s : Editable?) {
            if (s != null) {
                val text = s.toString()
                if (text.contains(" ")) {
                    // Editing the Editable here fires this watcher again; that second pass finds
                    // no space and stops.
                    s.replace(0, s.length, text.replace(" ", ""))
                }
            }
        }
    }

    /**
     * Passes every result, including that of the SMS confirmation launched with code 1, to the
     * presenter unfiltered.
     */
    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.iStartParserResult(requestCode, resultCode, data)
    }

    /**
     * Logs in again with the stored request data; when none is stored, nothing happens.
     */
    override fun loginSilence() {
        val loginRequestData = UserInfoManager.getInstance().loginRequestData
        if (loginRequestData != null) {
            LoginCommon().loginSilence(loginRequestData)
        }
    }
}
