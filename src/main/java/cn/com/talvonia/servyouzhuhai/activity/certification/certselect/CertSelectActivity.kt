package cn.com.talvonia.servyouzhuhai.activity.certification.certselect

import android.os.Bundle
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.imps.DateValidityActivity
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.imps.PeopleDetailActivity
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType

import com.app.baseframework.base.plugin.ActivityFinder
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.example.servyouappzhuhai.R

/**
 * 选择实名认证方式：未实名时进入证件信息认证（PeopleDetailActivity）；带 "isUpdate" 时为更新证件有效期，
 * 把调用方给的有效期止（ACTIVITY_INTENT_TRANS_FIRST）与出生日期（ACTIVITY_INTENT_TRANS_SECOND）交给 DateValidityActivity。
 */
@ActivityFinder(R.layout.activity_cert_select)
class CertSelectActivity : TaxBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isUpdate = intent.getBooleanExtra("isUpdate", false)
        onShowCenterTitle(if (isUpdate) "更新实名信息" else "实名认证")
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
        val entry = findViewById<TextView>(R.id.tv_cert_select_idcard)
        entry.text = if (isUpdate) "居民身份证（更新证件有效期）" else "居民身份证"
        entry.setOnClickListener {
            if (isUpdate) {
                openActivity(AcSwitchBean.obtain().addActivity(DateValidityActivity::class.java).addBundle(intent.extras))
            } else {
                openActivity(AcSwitchBean.obtain().addActivity(PeopleDetailActivity::class.java))
            }
            finish()
        }
    }
}
