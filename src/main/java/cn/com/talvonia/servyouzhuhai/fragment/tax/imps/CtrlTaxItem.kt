/*
 * Sends two tagged network requests for the tax item screen and sends their results back to the
 * view. Each request turns the view's loading state on and registers this object as the response
 * listener. The callbacks turn loading off and branch on the tag string. A certificate-confirm
 * reply either stores xm and zjhm and notifies the view, or opens CertSelectActivity. A
 * date-validity reply stores two flags and opens CertSelectActivity with a bundle of dates. Any
 * failure goes to the view's dialog.
 */
package cn.com.talvonia.servyouzhuhai.fragment.tax.imps

import android.content.Intent
import android.os.Bundle

import cn.com.talvonia.servyouzhuhai.activity.certification.certselect.CertSelectActivity
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCert
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.DateValidityBean
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestCertConfirm
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestDataValidity
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.tools.DateCompareUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.fragment.tax.define.ICtrlTaxItem
import cn.com.talvonia.servyouzhuhai.fragment.tax.define.IViewTaxItem

import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean

class CtrlTaxItem(val mView: IViewTaxItem) : ICtrlTaxItem, RequestBase.OnResponseListener {
    private val mModel: ModelTaxItem by lazy { ModelTaxItem(this) }

    override fun iStartParserBundle(bundle: Bundle?) {

    }

    override fun iStartParserResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun requestCertConfirm() {
        mView.iShowLoading(true)

        // This tag must match the string onSuccess compares against; a tag that matches neither
        // branch only hides the loader.
        RequestCertConfirm("IS_CERT_CONFIRMED")
                .setOnResponseListener(this)
                .startRequest()
    }

    override fun requestDateValidity() {
        mView.iShowLoading(true)

        RequestDataValidity("DATE_VALIDITY")
                .setOnResponseListener(this)
                .startRequest()
    }

    override fun onSuccess(tag: String?, entity: Any?) {
        mView.iShowLoading(false)
        when {
            StringUtil.equals(tag, "IS_CERT_CONFIRMED") -> {
                val bean = entity as ConfirmCert
                // An isSmyh value other than "Y" or "N" does nothing beyond hiding the loader.
                if (bean.isSmyh == "Y") {
                    // The third argument is passed as an empty string.
                    UserInfoManager.getInstance().onSaveCertStatus(bean.xm, bean.zjhm, "")
                    mView.onCertConfirmed(bean.xm, bean.zjhm)
                } else if (bean.isSmyh == "N") {
                    mView.openActivity(AcSwitchBean.obtain()
                            .addActivity(CertSelectActivity::class.java))
                }
            }
            StringUtil.equals(tag, "DATE_VALIDITY") -> {
                val bean = entity as DateValidityBean
                // A null or empty yxbz skips both saving the flags and navigating.
                if (bean != null && StringUtil.isNotEmpty(bean.yxbz)) {
                    // The first flag is true only when yxbz is "N"; the second is whatever
                    // DateCompareUtil.isExpired returns for zjyxqz.
                    UserInfoManager.getInstance().onSaveDateValitity(bean.yxbz == "N",
                            DateCompareUtil.isExpired(bean.zjyxqz))
                    // The bundle carries zjyxqz and csrq under the two transfer keys, plus
                    // isUpdate=true, into CertSelectActivity.
                    val bundle = Bundle()
                    bundle.putString("ACTIVITY_INTENT_TRANS_FIRST", bean.zjyxqz)
                    bundle.putString("ACTIVITY_INTENT_TRANS_SECOND", bean.csrq)
                    bundle.putBoolean("isUpdate", true)
                    mView.openActivity(AcSwitchBean.obtain()
                            .addActivity(CertSelectActivity::class.java)
                            .addBundle(bundle))
                }
            }
        }
    }

    override fun onFailure(tag: String?, entity: Any?) {
        mView.iShowLoading(false)
        // The failure entity is handed to the dialog unchanged, whichever request failed.
        mView.iShowDialog(entity)
    }
}
