/*
 * Pages map straight to list indexes, so the list order is the page order and the list size is the
 * page count; e.g. three fragments make pages 0 to 2.
 */
package cn.com.talvonia.servyouzhuhai.fragment.tabfragment.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * 固定页面的 ViewPager 适配器：按列表顺序显示各个 Fragment。
 */
class ViewPagerFragmentAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
