package cn.com.talvonia.servyouzhuhai.activity.certification.update.imps

import android.os.Bundle
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.imps.PeopleDetailActivity
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType

import com.app.baseframework.base.plugin.ActivityFinder
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.example.servyouappzhuhai.R

/**
 * 更新实名信息：实名信息长时间未更新时由 DialogInterceptorUpdateRealName 打开，进入证件信息认证（PeopleDetailActivity），
 * 重新填写证件号码并以当前手机号码短信确认后保存实名记录。
 */
@ActivityFinder(R.layout.activity_cert_select)
class CertUpdateActivity : TaxBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onShowCenterTitle("更新实名信息")
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
        val entry = findViewById<TextView>(R.id.tv_cert_select_idcard)
        entry.text = "居民身份证（更新实名信息）"
        entry.setOnClickListener {
            openActivity(AcSwitchBean.obtain().addActivity(PeopleDetailActivity::class.java))
            finish()
        }
    }
}
