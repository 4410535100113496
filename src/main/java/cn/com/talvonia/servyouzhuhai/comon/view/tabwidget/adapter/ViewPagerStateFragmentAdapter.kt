/*
 * Serves the fragments straight from the given list, so a page's position is its list index and
 * the page count is the list size.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * The pages of a CustomTabWidget, one fragment a tab, in tab order.
 */
class ViewPagerStateFragmentAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
