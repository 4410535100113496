package cn.com.talvonia.servyouzhuhai.activity.certification.certselect

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.activity.certification.cardcert.imps.CardCertActivity
import cn.com.talvonia.servyouzhuhai.activity.certification.certbind.CertBindActivity
import cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.imps.DateValidityActivity
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.imps.PeopleDetailActivity
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType

import com.app.baseframework.base.plugin.ActivityFinder
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.example.servyouappzhuhai.R

/**
 * 选择实名认证方式：未实名时为证件信息加刷脸认证（PeopleDetailActivity）、银行卡认证（CardCertActivity）、
 * 绑定办税服务厅前台采集的实名信息（CertBindActivity）；带 "isUpdate" 时为更新证件有效期（DateValidityActivity）
 * 或银行卡更新（CardCertActivity）。所选界面收到调用方给的参数（isUpdate、有效期止 ACTIVITY_INTENT_TRANS_FIRST、
 * 出生日期 ACTIVITY_INTENT_TRANS_SECOND）。
 */
@ActivityFinder(R.layout.activity_cert_select)
class CertSelectActivity : TaxBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isUpdate = intent.getBooleanExtra("isUpdate", false)
        onShowCenterTitle(if (isUpdate) "更新实名信息" else "实名认证")
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
        findViewById<TextView>(R.id.tv_cert_select_idcard).text = if (isUpdate) "居民身份证（更新证件有效期）" else "居民身份证"
        way(R.id.tv_cert_select_idcard, if (isUpdate) DateValidityActivity::class.java else PeopleDetailActivity::class.java)
        way(R.id.tv_cert_select_card, CardCertActivity::class.java)
        if (isUpdate) {
            findViewById<View>(R.id.tv_cert_select_bind).visibility = View.GONE
        } else {
            way(R.id.tv_cert_select_bind, CertBindActivity::class.java)
        }
    }

    private fun way(id: Int, screen: Class<*>) {
        findViewById<View>(id).setOnClickListener {
            openActivity(AcSwitchBean.obtain().addActivity(screen).addBundle(intent.extras))
            finish()
        }
    }
}
