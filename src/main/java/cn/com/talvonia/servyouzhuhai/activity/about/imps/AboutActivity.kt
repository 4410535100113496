/*
 * About screen: sets the centre title and a left return button tagged MENU_CLOSE. It shows the
 * installed version name, prefixed with V, read from the package manager for this app's own
 * package.
 */
package cn.com.talvonia.servyouzhuhai.activity.about.imps

import android.os.Bundle
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType

import com.app.baseframework.base.plugin.ActivityFinder
import com.example.servyouappzhuhai.R

/**
 * 关于：应用名称与版本号（"我的"页的"关于"一栏）。
 */
@ActivityFinder(R.layout.activity_about)
class AboutActivity : TaxBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onShowCenterTitle("关于")
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
        // versionName can be null, hence the null-to-blank step before concatenation.
        findViewById<TextView>(R.id.tv_about_version).text =
            "V" + com.app.baseframework.util.StringUtil.nullToBlank(packageManager.getPackageInfo(packageName, 0).versionName)
    }
}
