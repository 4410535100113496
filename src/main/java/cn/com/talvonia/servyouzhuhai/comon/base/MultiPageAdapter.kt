package cn.com.talvonia.servyouzhuhai.comon.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

/**
 * 页面会整体更换的 ViewPager 适配器：setFragments 换入新列表后，所有页面按新列表重建。
 */
class MultiPageAdapter(fm: FragmentManager, private var fragments: MutableList<Fragment>?) : FragmentStatePagerAdapter(fm) {

    fun setFragments(fragments: MutableList<Fragment>?) {
        this.fragments = fragments
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments!![position]

    override fun getCount(): Int = fragments?.size ?: 0

    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
}
