/*
 * On creation the dialog loads the stored tab list for its tag into a mutable copy that backs the
 * adapter; with nothing stored, the dialog is empty. Rows are coloured by selectedPos, which has
 * to be set before the view is built. A row tap forwards the adapter position to the click
 * listener and then dismisses the dialog. Dragging swaps list entries one step at a time. When the
 * row is released, the whole list is stored under the tag and the drag listener is told.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.bean.TabItemBean
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.interfaces.TabDragListener
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.interfaces.TabItemClickListener
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.preferences.TabItemPreferences

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.servyouappzhuhai.R

import java.util.Collections

/**
 * The tabs of one tab strip (tag) as a list: a tap picks a tab, a long press and drag moves it; the
 * new order is stored and the strip told when the drag ends.
 */
class TabItemDialog(private val tabTag: String) : DialogFragment() {
    /**
     * The row index drawn in the highlight colour; onMove keeps it on the same tab while rows
     * move.
     */
    private var selectedPos = 0
    private var tabDragListener: TabDragListener? = null
    private var tabItemClickListener: TabItemClickListener? = null

    fun setSelectedPos(pos: Int) {
        selectedPos = pos
    }

    fun setTabDragListener(listener: TabDragListener) {
        tabDragListener = listener
    }

    fun setTabItemClickListener(listener: TabItemClickListener) {
        tabItemClickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_tab_item, container, false)
        // Drags reorder this copy, and the copy is what gets stored; the preferences stay
        // untouched until a drag ends.
        val items = ArrayList(TabItemPreferences.getTabItemList(tabTag) ?: emptyList())
        val adapter = object : BaseQuickAdapter<TabItemBean, BaseViewHolder>(R.layout.item_tab_item, items) {
            override fun convert(helper: BaseViewHolder, item: TabItemBean) {
                helper.setText(R.id.tv_tab_name, item.name)
                // The position is compared at each bind, so moved rows take the right colour once
                // they are rebound.
                helper.getView<TextView>(R.id.tv_tab_name).setTextColor(resources.getColor(
                        if (helper.adapterPosition == selectedPos) R.color.progress_main_color else R.color.text_colorPrimary))
            }
        }
        adapter.setOnItemClickListener { quickAdapter, itemView, position ->
            tabItemClickListener?.onItemClick(quickAdapter, itemView, position)
            dismiss()
        }
        val list = view.findViewById<RecyclerView>(R.id.rv_tab_items)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Only vertical drags are allowed; the swipe directions are 0, so no swipe takes place.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                Collections.swap(items, from.adapterPosition, to.adapterPosition)
                // The selection follows a swap. With selectedPos 2, a move from 2 to 3 makes it 3,
                // and a move from 3 to 2 also makes it 3.
                if (selectedPos == from.adapterPosition) selectedPos = to.adapterPosition
                else if (selectedPos == to.adapterPosition) selectedPos = from.adapterPosition
                adapter.notifyItemMoved(from.adapterPosition, to.adapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            // Runs when the dragged row is released, so a drag across several rows is stored and
            // reported once.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                TabItemPreferences.setTabItemList(tabTag, items)
                tabDragListener?.updateTabLayout()
            }
        }).attachToRecyclerView(list)
        return view
    }
}
