package cn.com.talvonia.servyouzhuhai.activity.search.imps

import android.os.Bundle

import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType

import com.app.baseframework.base.plugin.ActivityFinder
import com.example.servyouappzhuhai.R

/**
 * 首页"搜索"入口打开的搜索页（首页标题栏更多菜单的"搜索"）。
 */
@ActivityFinder(R.layout.activity_search_main)
class SearchMainActivity : TaxBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onShowCenterTitle("搜索")
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
    }
}
