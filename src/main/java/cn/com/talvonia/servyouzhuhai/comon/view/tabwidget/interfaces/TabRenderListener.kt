/*
 * The returned adapter pages one fragment per tab, each position matching its tab index.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.interfaces

import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.adapter.ViewPagerStateFragmentAdapter

/**
 * Builds the pages of a CustomTabWidget in the tabs' current order (TabItemPreferences).
 */
interface TabRenderListener {
    fun renderTabView(): ViewPagerStateFragmentAdapter
}
