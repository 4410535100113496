/*
 * The position is the row index in the dialog's current order; the call comes before the dialog
 * dismisses itself.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.interfaces

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Told which tab the user picked in the tab dialog.
 */
interface TabItemClickListener {
    fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}
