/*
 * Drives the "my" screen: it starts the certificate-confirmation and date-validity requests, shows
 * the loading indicator first and hides it on every success or failure. Responses come back
 * through onSuccess and onFailure, and the request tag picks the branch that saves user info and
 * opens CertSelectActivity. The authorize-number request goes to a lazily built ModelMyImp that
 * receives this controller, and the two number callbacks pass either the bean or null to the view
 * through postRedSize.
 */
package cn.com.talvonia.servyouzhuhai.fragment.my.imps

import android.content.Intent
import android.os.Bundle

import cn.com.talvonia.servyouzhuhai.activity.certification.certselect.CertSelectActivity
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeNumBean
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCert
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.DateValidityBean
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestCertConfirm
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestDataValidity
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.tools.DateCompareUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.fragment.my.define.ICtrlMy
import cn.com.talvonia.servyouzhuhai.fragment.my.define.IViewMy

import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean

class CtrlMyImp(val mView: IViewMy) : ICtrlMy, RequestBase.OnResponseListener {
    /**
     * Built on first use, which in this class is requestAuthorizeNum.
     */
    private val mModel: ModelMyImp by lazy {
        ModelMyImp(this)
    }

    override fun iStartParserBundle(bundle: Bundle?) {}
    override fun iStartParserResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun requestCertConfirm() {
        mView.iShowLoading(true)
        // The tag passed here must match the string compared in onSuccess, or the response reaches
        // no branch.
        RequestCertConfirm("IS_CERT_CONFIRMED").setOnResponseListener(this).startRequest()
    }

    override fun requestDateValidity() {
        mView.iShowLoading(true)
        RequestDataValidity("DATE_VALIDITY").setOnResponseListener(this).startRequest()
    }

    /**
     * Loading is hidden for every tag; an unknown tag does nothing more.
     */
    override fun onSuccess(urlTag: String?, entity: Any?) {
        mView.iShowLoading(false)
        if (StringUtil.equals(urlTag, "IS_CERT_CONFIRMED")) {
            val confirmCert = entity as ConfirmCert
            // "Y" saves the name and id values with an empty third argument and notifies the view;
            // "N" opens certificate selection; any other isSmyh value, null included, does nothing
            // further.
            if (confirmCert.isSmyh == "Y") {
                //已认证则保存认证信息并通知界面
                UserInfoManager.getInstance().onSaveCertStatus(confirmCert.xm, confirmCert.zjhm, "")
                mView.onCertConfirmed(confirmCert.xm, confirmCert.zjhm)
            } else if (confirmCert.isSmyh == "N") {
                //去选择证件类型进行认证
                mView.openActivity(AcSwitchBean.obtain().addActivity(CertSelectActivity::class.java))
            }
        } else if (StringUtil.equals(urlTag, "DATE_VALIDITY")) {
            val dateValidityBean = entity as DateValidityBean
            // An empty yxbz skips both saving and navigation.
            if (dateValidityBean != null && StringUtil.isNotEmpty(dateValidityBean.yxbz)) {
                // Saves whether yxbz equals "N" and whether zjyxqz has expired according to
                // DateCompareUtil.
                UserInfoManager.getInstance()
                    .onSaveDateValitity(dateValidityBean.yxbz == "N", DateCompareUtil.isExpired(dateValidityBean.zjyxqz))
                // CertSelectActivity receives zjyxqz and csrq under the two transfer keys, with
                // isUpdate set to true.
                val bundle = Bundle()
                bundle.putString("ACTIVITY_INTENT_TRANS_FIRST", dateValidityBean.zjyxqz)
                bundle.putString("ACTIVITY_INTENT_TRANS_SECOND", dateValidityBean.csrq)
                bundle.putBoolean("isUpdate", true)
                mView.openActivity(AcSwitchBean.obtain().addActivity(CertSelectActivity::class.java).addBundle(bundle))
            }
        }
    }

    /**
     * Used for both tags; the error entity goes to the view's dialog unchanged.
     */
    override fun onFailure(urlTag: String?, entity: Any?) {
        mView.iShowLoading(false)
        mView.iShowDialog(entity)
    }

    override fun requestAuthorizeNum(lt: String) {
        mModel.requestAuthorizeNum(lt)
    }

    override fun onNumSuccess(numBean: AuthorizeNumBean) {
        mView.postRedSize(numBean)
    }

    override fun onAuthorizeNumFailure(reason: String) {
        // The reason is not passed on; null tells the view there is no count bean to show.
        mView.postRedSize(null)
    }
}
