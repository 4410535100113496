/*
 * Dialog callback bound to one activity and one company; onClickPositive passes that company to
 * the activity's mCtrl.requestSelectCompany.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectidentity.imps

import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog

/**
 * 确认以所选企业身份进入：确认后由控制层切换到该企业
 */
class SelectDialogClickListener(private val activity: NewSelectIdentityActivity,
                                private val company: TaxCompanyBean) : TalvoniaAlertDialog.OnTalvoniaDialogClick {

    override fun onClickPositive() {
        activity.mCtrl.requestSelectCompany(company)
    }
}
