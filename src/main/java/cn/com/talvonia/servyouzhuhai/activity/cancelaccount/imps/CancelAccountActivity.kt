/*
 * Runs the account-cancellation screen. It shows the registered phone and requests an SMS code
 * through the presenter. It then packs the entered code, the user's identifiers and the
 * keep-real-name choice into a CancelAccountBean and hands it to the presenter for submission. The
 * presenter calls back into startCounting, finishCounting, successCancel and showFailureDialog.
 * initView runs in onCreate after super.onCreate, so the title bar and the layout from
 * ActivityFinder are already set up.
 */
package cn.com.talvonia.servyouzhuhai.activity.cancelaccount.imps

import android.os.Bundle
import android.view.View

import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.bean.CancelAccountBean
import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.define.ICtrlCancelAccount
import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.define.IViewCancelAccount
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.MaxSizeFilter
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.CountDownMeditor
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.EnnableMeditor
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.view.MenuItemView
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog

import com.app.baseframework.base.plugin.ActivityFinder
import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.app.baseframework.web.WebNewActivity
import com.example.servyouappzhuhai.R

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_cancel_account.*

@ActivityFinder(R.layout.activity_cancel_account)
class CancelAccountActivity : TaxBaseActivity(), IViewCancelAccount {

    // Countdown helper for the SMS button, built in initView. It stays null if that construction
    // throws, which is why every use goes through ?.
    private var mCountMeditor: CountDownMeditor? = null
    // The presenter is created on first use, normally the first button click, and receives this
    // activity as its view.
    private val mPresenter: ICtrlCancelAccount by lazy { CtrlCancelAccount(this) }
    // Whether real-name info is kept. It starts true and is changed only by the switch and its
    // confirm dialog. It is sent only when smxxid is non-blank.
    var isSfSaveSm = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onShowCenterTitle(R.string.title_cancel_account)
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
        initView()
    }

    private fun initView() {
        try {
            // Ties the submit button to the SMS code field, with a MaxSizeFilter of 6 on that
            // field.
            EnnableMeditor(btn_submit)
                    .bind(et_smsconfirm_sms, MaxSizeFilter(6))
            // The countdown drives the SMS button with a value of 99 and also receives tv_phone.
            mCountMeditor = CountDownMeditor(btn_smsconfirm_sms, tv_phone, 99)
        } catch (e: IllegalStateException) {
            // An IllegalStateException here is only printed, so setup continues and mCountMeditor
            // may remain null.
            e.printStackTrace()
        }

        // This text is also what requestSms later sends as the mobile number.
        tv_phone.text = UserInfoManager.getInstance().registerPhone

        // Only certified users see the keep-real-name switch, and it starts checked.
        if (UserInfoManager.getInstance().onGetCertStatus()) {
            tv_peopledetail_name.text = "实名手机："
            div_account_info.setCheckChanged(true)
            div_account_info.visibility = View.VISIBLE
            div_account_info.setCheckedChangedListener(object : MenuItemView.OnCheckButtonChangedListener {
                override fun onCheckedChanged(id: Int, checked: Boolean) {
                    // Unchecking sets the flag to false at once and asks for confirmation. The
                    // positive button sets it back to true and re-checks the switch. The empty
                    // negative handler leaves it false.
                    isSfSaveSm = checked
                    if (!checked) {
                        val dialog: TalvoniaAlertDialog = TalvoniaAlertDialog(this@CancelAccountActivity,
                                TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                        dialog.setConfrimText("保留")
                        dialog.setCancelText("不保留")//实名信息不保留将影响您在办税服务厅办理相关业务，是否确定不保留？
                        dialog.setOnTalvoniaDialogCancelClickListener(object: TalvoniaAlertDialog.OnTalvoniaDialogCancelClick {
                            override fun onClickNegtive() {

                            }
                        })
                        dialog.setOnTalvoniaDialogClickListener(object :  TalvoniaAlertDialog.OnTalvoniaDialogClick {
                            override fun onClickPositive() {
                                isSfSaveSm = true
                                div_account_info.setCheckChanged(true)
                                return
                            }
                        })
                        dialog.setContent("实名信息不保留将影响您在办税服务厅办理相关业务，是否确定不保留？")
                        // The dialog cannot be dismissed by cancelling, so the user has to pick
                        // one of the two buttons.
                        dialog.setCancelable(false)
                        dialog.show()
                    }
                }
            })
        } else {
            tv_peopledetail_name.text = "注册手机："
            div_account_info.setCheckChanged(false)
            // The switch is hidden here, and isSfSaveSm keeps its default of true.
            div_account_info.visibility = View.GONE
        }

        // All three views share the single listener below, which dispatches on view id.
        btn_smsconfirm_sms.setOnClickListener(onClickListener)
        tv_smsconfirm_principle.setOnClickListener(onClickListener)
        btn_submit.setOnClickListener(onClickListener)
    }

    /**
     * ui 监听类
     */
    private val onClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.btn_smsconfirm_sms -> {
                    // The agreement checkbox must be ticked before an SMS is requested, and again
                    // before submitting.
                    if (!cb_smsconfirm_confirm.isChecked) {
                        iShowToast("请先阅读并同意《广东省电子税务局用户注销协议》")
                        return
                    }

                    mPresenter.requestSms(tv_phone.text.toString())
                }
                R.id.tv_smsconfirm_principle -> {
                    //http://etaxapp.guangdong.chinatax.gov.cn/gdgs/html/yhzxxy.html?zxsqr=${申请人姓名}
                    val url = "http://etaxapp.guangdong.chinatax.gov.cn/gdgs/html/yhzxxy.html?zxsqr=" +
                            URLEncoder.encode(UserInfoManager.getInstance().name, "UTF-8")
                    // WebNewActivity reads the keys "url" and "title". The user's name is
                    // URL-encoded as UTF-8 and passed as the query value.
                    val bundle = Bundle()
                    bundle.putString("url", url)
                    bundle.putString("title", "用户注销协议")
                    openActivity(AcSwitchBean.obtain().addActivity(WebNewActivity::class.java).addBundle(bundle))
                }
                R.id.btn_submit -> {
                    if (!cb_smsconfirm_confirm.isChecked) {
                        iShowToast("请先阅读并同意《广东省电子税务局用户注销协议》")
                        return
                    }
                    val yzm = et_smsconfirm_sms.text.toString()
                    // Null user fields are sent as empty strings rather than null.
                    val userId = UserInfoManager.getInstance().getUserID() ?: ""
                    val smxxid = UserInfoManager.getInstance().getSmxxid() ?: ""
                    val sjhm = UserInfoManager.getInstance().registerPhone ?: ""
                    var isSfSaveSmStr = ""
                    // The retention flag is filled only when smxxid is non-blank. For example,
                    // smxxid "" gives "", while a non-blank smxxid with the switch off gives "N".
                    if (StringUtil.isNotBlank(smxxid)) {
                        isSfSaveSmStr = when {
                            isSfSaveSm -> "Y"
                            !isSfSaveSm -> "N"
                            else -> ""
                        }
                    }

                    // Checking that an SMS was requested first, that the code is not empty, and
                    // how many attempts were made is left to the presenter.
                    val bean = CancelAccountBean(userId, sjhm, yzm, smxxid, isSfSaveSmStr )
                    mPresenter.requestCancelAccount(bean)
                }
            }
        }
    }

    override fun startCounting() {
        mCountMeditor?.startCountDown()
    }

    override fun finishCounting() {
        mCountMeditor?.finishCountDown()
    }

    // On success it opens the success screen, returns result code 10013 to the caller and closes
    // this screen.
    override fun successCancel() {
        openActivity(AcSwitchBean.obtain().addActivity(CancelAccountSusActivity::class.java))
        setResult(10013)
        finish()
    }

    override fun showFailureDialog(error: String) {
        // Presenter callbacks can arrive after finish(), so no dialog is shown on a finishing
        // activity.
        if (!isFinishing) {
            TalvoniaAlertDialog(this@CancelAccountActivity, TalvoniaAlertDialog.TYPE_ERROR)
                    .setContent(error)
                    .show()
        }
    }
}
