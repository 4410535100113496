/*
 * Takes the TabLayout's first child as the tab strip and gives each tab equal weight, with side
 * margins converted from dp to pixels.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools

import android.support.design.widget.TabLayout
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * TabLayout 的指示线宽度：给每个标签左右各留出外边距（dp），指示线随标签变窄。
 */
object TabLayoutUtil {
    @JvmStatic
    fun setIndicator(tabs: TabLayout, leftDip: Int, rightDip: Int) {
        // If the first child is not a ViewGroup, the call does nothing.
        val tabStrip = tabs.getChildAt(0) as? ViewGroup ?: return
        val metrics = tabs.resources.displayMetrics
        // Converts dp to pixels: 10 dp on a density-2 screen gives 20 px, and toInt drops any
        // fraction.
        val left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip.toFloat(), metrics).toInt()
        val right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip.toFloat(), metrics).toInt()
        for (i in 0 until tabStrip.childCount) {
            val child = tabStrip.getChildAt(i)
            // Padding is cleared so that only the margins set here space the tabs.
            child.setPadding(0, 0, 0, 0)
            // Zero width with weight 1 shares the strip evenly, so the margins narrow each tab and
            // its indicator.
            val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            params.leftMargin = left
            params.rightMargin = right
            child.layoutParams = params
            child.invalidate()
        }
    }
}
