/*
 * Runs the search screen, where one list view serves two modes and show swaps its label and
 * adapter. A search trims the term, moves it to the front of the stored history and matches it
 * against every entry of the locally saved dynamic layouts. The results field decides how a tapped
 * row is read: while it is null the rows are history names and a tap searches again, and once it
 * is set the rows are hits handed to the dynamic layout's click listener.
 */
package cn.com.talvonia.servyouzhuhai.activity.search.imps

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import cn.com.talvonia.dynamiclayout.DynamicEvent
import cn.com.talvonia.dynamiclayout.DynamicUtil
import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutContentBean
import cn.com.talvonia.servyouzhuhai.activity.search.bean.HistoryItem
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil

import com.app.baseframework.base.plugin.ActivityFinder
import com.example.servyouappzhuhai.R

/**
 * 首页"搜索"入口打开的搜索页（首页标题栏更多菜单的"搜索"）：按名称搜索本地保存的动态布局中的宫格入口（含第二层），
 * 点结果与点宫格一样交给动态布局的点击处理；搜索词记入搜索历史，未搜索时列出历史，点历史再搜一次。
 */
@ActivityFinder(R.layout.activity_search_main)
class SearchMainActivity : TaxBaseActivity() {

    /**
     * Null until the first search and never reset, so after any search the list stays in results
     * mode; an empty hit list still counts as searched.
     */
    private var results: List<DynamicLayoutContentBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onShowCenterTitle("搜索")
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
        val editText = findViewById<EditText>(R.id.et_search_main)
        findViewById<View>(R.id.btn_search_main).setOnClickListener { search(editText.text.toString()) }
        findViewById<ListView>(R.id.lv_search_main).setOnItemClickListener { _, view, position, _ ->
            val hits = results
            if (hits == null) {
                // History is read again from storage and indexed by the tapped row, which relies
                // on the stored order still matching the list onCreate showed.
                editText.setText(LocalStorageUtil.getSearchHistory()[position].name)
                search(editText.text.toString())
            } else {
                DynamicEvent.getInstance().dynamicClickListener?.onClick(view, hits[position])
            }
        }
        show("搜索历史", LocalStorageUtil.getSearchHistory().map { it.name })
    }

    private fun search(term: String) {
        val key = term.trim()
        // Only surrounding whitespace is dropped, so "  tax " is stored and matched as "tax"; a
        // blank term leaves history and results untouched.
        if (key.isEmpty()) {
            iShowToast("请输入搜索内容")
            return
        }
        val history = LocalStorageUtil.getSearchHistory()
        // Removing any earlier copy before inserting at index 0 keeps one entry per term, newest
        // first: [a, b, c] searched for b becomes [b, a, c].
        history.removeAll { it.name == key }
        history.add(0, HistoryItem().apply { name = key; time = System.currentTimeMillis() })
        LocalStorageUtil.setSearchHistory(history)
        // Matching is a case-sensitive substring test, and a null itemName never matches; items
        // follows secondPageData at every depth in pre-order, so an entry A whose second page
        // holds B and C yields [A, B, C].
        val hits = DynamicUtil.getLayoutList().flatMap { items(it.items) }.filter { it.itemName?.contains(key) == true }
        results = hits
        show(if (hits.isEmpty()) "未找到相关功能" else "搜索结果", hits.map { it.itemName })
    }

    /** 宫格入口及其第二层入口 */
    private fun items(list: List<DynamicLayoutContentBean>?): List<DynamicLayoutContentBean> =
        list.orEmpty().flatMap { listOf(it) + items(it.secondPageData) }

    private fun show(label: String, names: List<String?>) {
        findViewById<TextView>(R.id.tv_search_label).text = label
        findViewById<ListView>(R.id.lv_search_main).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
    }
}
