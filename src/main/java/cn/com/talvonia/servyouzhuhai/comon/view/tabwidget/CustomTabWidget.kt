/*
 * Combines the TabLayout and ViewPager from the tab_widget layout into one tab bar whose tabs are
 * plain TextViews, shown larger and in an accent colour when selected. A caller hands setTabValue
 * a tag, the titles and either an adapter or a TabRenderListener that renders one. setTabValue
 * installs the adapter, stores the titles under the tag in TabItemPreferences, swaps in the custom
 * tab views and only then attaches the selection listener. Above six titles the bar scrolls and a
 * more button opens TabItemDialog, which calls back onItemClick to change page and updateTabLayout
 * to rebuild from the stored list. The selection listener and setTabDegree share isTabClick,
 * isStartDrag and endPosition, which decide whether a change animates or a swipe is interpolated.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.tabwidget

import android.content.Context
import android.graphics.Color
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.adapter.ViewPagerStateFragmentAdapter
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.bean.TabItemBean
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.dialog.TabItemDialog
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.interfaces.TabDragListener
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.interfaces.TabItemClickListener
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.interfaces.TabRenderListener
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.preferences.TabItemPreferences

import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.servyouappzhuhai.R

/**
 * Implements both dialog callback interfaces so the widget itself can be registered on
 * TabItemDialog as drag and click listener.
 */
class CustomTabWidget : RelativeLayout, TabItemClickListener,TabDragListener {

    var tabLayout: TabLayout? = null
        private set
    var viewPager: ViewPager? = null
        private set
    private var more_layout: RelativeLayout?=null
    private var tabItemDialog : TabItemDialog?=null
    /**
     * Updated on every tab selection and passed to TabItemDialog.setSelectedPos each time the more
     * button opens it.
     */
    private var currentPosition:Int=0
    /**
     * Tab that setTabDegree treats as the one being left; a scroll position equal to it means the
     * swipe heads to the next page, any other position means it heads back.
     */
    private var endPosition=0

    /**
     * 是否正在拖动
     */
    private var isStartDrag=false
    /**
     * Key for TabItemPreferences in setTitles and updateTabLayout; the more button builds the
     * dialog with currentTag!!, so setTabValue must run before it is tapped.
     */
    private var currentTag:String?=null
    /**
     * Kept only by the TabRenderListener overload; while it is null updateTabLayout does nothing.
     */
    private var tabRenderListener:TabRenderListener?=null

    /**
     * Scratch state for setTabDegree: the swipe direction and the two labels being blended.
     */
    private var direction: Direction? = null
    private var currentTextView: TextView? = null
    private var nextTextView: TextView? = null
    /**
     * Set by any selection change made while isStartDrag is false; when true it enables the scale
     * animations and makes setTabDegree return without blending.
     */
    private var isTabClick=false

    // Built on first use (setViewPagerAdapter), once init() has found the tab layout
    internal val tabLayoutOnPageChangeListener: TabLayout.TabLayoutOnPageChangeListener by lazy {
            object : TabLayout.TabLayoutOnPageChangeListener(tabLayout) {} }

    enum class Direction {
        Left,
        Right,
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * The dialog is created once and reused, but selection and both listeners are set again before
     * every show. The context must be an AppCompatActivity, since the cast is unchecked.
     */
    private fun init(context: Context) {
        val view = View.inflate(context, R.layout.tab_widget, this)
        tabLayout = view.findViewById(R.id.tabs) as TabLayout
        viewPager = view.findViewById(R.id.main_viewpager) as ViewPager
        more_layout = view.findViewById(R.id.more_layout) as RelativeLayout
        more_layout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (tabItemDialog ==null) {
                    tabItemDialog = TabItemDialog(currentTag!!)
                }
                tabItemDialog!!.setSelectedPos(currentPosition)
                tabItemDialog!!.setTabDragListener(this@CustomTabWidget)
                tabItemDialog!!.setTabItemClickListener(this@CustomTabWidget)
                tabItemDialog!!.show((context as AppCompatActivity).supportFragmentManager, "tabItemDialog")
            }
        })
    }

    /**
     * Same adapter, titles, listener sequence as the other overload, but the adapter comes from
     * renderTabView and the listener is kept so updateTabLayout can repeat this call.
     */
    fun setTabValue(tag:String?,tabItemBeanList:List<TabItemBean>?,tabRenderListener:TabRenderListener){
        currentTag = tag
        this.tabRenderListener = tabRenderListener
        setViewPagerAdapter(tabRenderListener.renderTabView())
        setTitles(tag, tabItemBeanList)
        setTabListener()
    }

    /**
     * 设置适配器
     * @param tabItemBeanList
     * @param adapter
     */
    fun setTabValue(tag: String,tabItemBeanList:List<TabItemBean>?, adapter: ViewPagerStateFragmentAdapter){
        // The order matters: the adapter creates the tabs, setTitles needs them to exist, and the
        // listener is attached last so it only sees tabs that already have custom views.
        currentTag = tag
        setViewPagerAdapter(adapter)
        setTitles(tag, tabItemBeanList)
        setTabListener()
    }

    fun selectTab(index:Int) {
        tabLayout!!.getChildAt(index)
        // Styles the tab and moves the pager without calling tab.select(); the TabLayout follows
        // the pager through setupWithViewPager. An out-of-range index does nothing because
        // getTabAt returns null.
        tabLayout?.getTabAt(index)?.let { tabSelected(it) }
    }

    private fun setTabListener() {

        tabLayout!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (!isStartDrag) {
                    isTabClick = true
                }
                currentPosition = tab.position
                tabSelected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (!isStartDrag) {
                    isTabClick = true
                }
                tabUnselected(tab)
            }

            // Tapping the selected tab changes neither style nor page.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // The listener does not fire for a tab that is already selected, so tab 0 is styled by
        // hand. Without titles (a null or empty list) the default tabs keep their own look.
        tabLayout!!.getTabAt(0)?.let { tabSelected(it) }
    }

    private fun setTitles(tag:String?,tabItemBeanList:List<TabItemBean>?) {
        // A null or empty list stores nothing and leaves the adapter's default tabs.
        if(tabItemBeanList == null ||tabItemBeanList.size == 0){
            return
        }
        // The list is saved before the views are built. Each tab i gets title i, so the adapter
        // needs at least as many pages as titles or getTabAt(i)!! throws, and every name must be
        // non-null.
        TabItemPreferences.setTabItemList(tag!!, tabItemBeanList)
        for (i in tabItemBeanList.indices) {
            tabLayout!!.getTabAt(i)!!.setCustomView(getCustomTabView(tabItemBeanList[i].name!!))
        }
        // Example: seven titles scroll and show the more button; six or fewer share the width in
        // fixed mode and hide it.
        if (tabItemBeanList.size > 6) {
            tabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE
            more_layout!!.visibility = VISIBLE
        } else {
            tabLayout!!.tabMode = TabLayout.MODE_FIXED
            more_layout!!.visibility = GONE
        }
    }

    private fun setViewPagerAdapter(adapter: ViewPagerStateFragmentAdapter) {
        // The rebuilt tabs have no custom views yet, so the styling listener waits for setTabListener
        tabLayout!!.setOnTabSelectedListener(null)
        viewPager!!.setAdapter(adapter)
        viewPager!!.addOnPageChangeListener(tabLayoutOnPageChangeListener)
        // setupWithViewPager recreates all tabs from the adapter, which drops any earlier custom
        // views; this is why setTitles runs after this call.
        tabLayout!!.setupWithViewPager(viewPager)
    }


    private fun tabSelected(tab: TabLayout.Tab) {
        // A missing or non-TextView custom view gets no styling, but the pager still moves.
        val customView = tab.customView as? TextView
        if (customView != null) {
            customView.setTextColor(resources.getColor(R.color.progress_main_color))
            customView.scaleX = 1.2f
            customView.scaleY = 1.2f
            if (isTabClick) {
                // The view already sits at scale 1.2 and the animation multiplies it from 1/1.2 to
                // 1, so a click makes the label grow from 1.0 to 1.2 over 300 ms around its
                // centre.
                val scaleAnimation = ScaleAnimation(1f / 1.2f, 1f, 1f / 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                scaleAnimation.setDuration(300)
                customView.startAnimation(scaleAnimation)
            }
        }
        viewPager!!.setCurrentItem(tab.position)
    }

    private fun tabUnselected(tab: TabLayout.Tab){
        val customView = tab.customView as? TextView ?: return
        customView.setTextColor(resources.getColor(R.color.text_colorPrimary))
        customView.scaleX = 1f
        customView.scaleY = 1f
        if (isTabClick) {
            // The reverse of tabSelected: the scale drops to 1 at once and the animation runs from
            // 1.2 to 1, so the label shrinks from 1.2 back to normal.
            val scaleAnimation = ScaleAnimation((1.2f), 1f, (1.2f), 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimation.setDuration(300)
            customView.startAnimation(scaleAnimation)
        }


    }

    private fun getCustomTabView(title: String): View {
        val textView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.text = title
        // getDimension already converts dp14 to pixels, hence the PX unit.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.dp14))
        textView.setTextColor(resources.getColor(R.color.text_colorPrimary))
        textView.layoutParams = layoutParams
        return textView
    }

    /**
     * Blends the leaving label from the selected look to the normal one and the arriving label the
     * other way, driven by a ViewPager scroll position and offset. Offset 0 (a settled page), a
     * tab click, or a tab without a TextView ends the call early.
     */
    internal fun setTabDegree(position: Int, positionOffset: Float){
        if (positionOffset == 0f) {
            return
        }
        if (isTabClick) {
            return
        }
        var positionOffset=positionOffset
        // Here the swipe goes toward the next page, so tab endPosition+1 arrives. Otherwise
        // position is the page before, and the offset is flipped so it still counts up from 0 at
        // endPosition.
        if (position == endPosition) {
            direction = Direction.Left
            currentTextView = tabLayout!!.getTabAt(endPosition)!!.customView as? TextView ?: return
            nextTextView = tabLayout!!.getTabAt(position+1)!!.customView as? TextView ?: return

        } else {
            direction = Direction.Right
            currentTextView = tabLayout!!.getTabAt(endPosition)!!.customView as? TextView ?: return
            nextTextView = tabLayout!!.getTabAt(position)!!.customView as? TextView ?: return
        }

        if (direction !== Direction.Left) {
            // Example: position endPosition-1 with offset 0.3 becomes 0.7, giving the leaving
            // label scale 1.2-0.14 = 1.06 and the arriving one 1.14.
            positionOffset = 1 - positionOffset
        }

        // The leaving label moves from scale 1.2 and RGB (4,138,219) at offset 0 to 1.0 and
        // (51,51,51) at 1. At 0.5 it is 1.1 and (27,94,135) after toInt truncation.
        currentTextView!!.scaleX = 1.2f - 0.2f * positionOffset
        currentTextView!!.scaleY = 1.2f - 0.2f * positionOffset
        val red = 4 + (51 - 4) * positionOffset
        val green = 138 - (138 - 51) * positionOffset
        val blue = 219 - (219 - 51) * positionOffset
        currentTextView!!.setTextColor(Color.rgb(red.toInt(), green.toInt(), blue.toInt()))
        // The arriving label runs the same ranges backwards, so at any offset the two scales add
        // up to 2.2.
        nextTextView!!.scaleX = 1f + 0.2f * positionOffset
        nextTextView!!.scaleY = 1f + 0.2f * positionOffset
        val nextRed = 51 + (4 - 51) * positionOffset
        val nextGreen = 51 + (138 - 51) * positionOffset
        val nextBlue = 51 + (219 - 51) * positionOffset
        nextTextView!!.setTextColor(Color.rgb(nextRed.toInt(), nextGreen.toInt(), nextBlue.toInt()))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Changing the page makes the linked TabLayout select that tab, which fires the selection
        // listener and its styling.
        viewPager!!.currentItem = position
    }

    override fun updateTabLayout() {
        if(this.tabRenderListener != null){
            // Rebuilds the whole widget from the list stored under currentTag, with a fresh
            // adapter from renderTabView. The list is written back to TabItemPreferences on the
            // way.
            setTabValue(this.currentTag,TabItemPreferences.getTabItemList(this.currentTag!!),this.tabRenderListener!!)
        }

    }

}
