package cn.com.talvonia.servyouzhuhai.activity.personinfo.imps

import android.os.Bundle
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType
import cn.com.talvonia.servyouzhuhai.comon.tools.StringTools
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager

import com.app.baseframework.base.plugin.ActivityFinder
import com.app.baseframework.util.StringUtil
import com.example.servyouappzhuhai.R

/**
 * 个人信息：已实名用户的用户名、姓名、证件号码（脱敏）与注册手机号（"我的"页点头像一栏打开）。
 */
@ActivityFinder(R.layout.activity_person_info)
class PersonInfoActivity : TaxBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onShowCenterTitle("个人信息")
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
        val user = UserInfoManager.getInstance()
        findViewById<TextView>(R.id.tv_person_info).text =
            "用户名：${StringUtil.nullToBlank(user.username)}\n" +
            "姓名：${StringUtil.nullToBlank(user.name)}\n" +
            "证件号码：${StringTools.encryptCertificates(user.cardIdNumber)}\n" +
            "手机号码：${StringUtil.nullToBlank(user.registerPhone)}"
    }
}
