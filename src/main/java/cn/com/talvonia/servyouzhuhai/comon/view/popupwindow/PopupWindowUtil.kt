/*
 * Builds the menu anew on each call. One row is inflated per entry and added to the menu layout in
 * list order, showing the entry's icon and name. The menu is then shown as a drop-down under the
 * anchor and returned, so the caller can dismiss it.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.popupwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.example.servyouappzhuhai.R

/**
 * 标题栏右上角的下拉菜单：在锚点下方列出各项，点击一项后关闭菜单并回调。
 */
object PopupWindowUtil {

    interface ItemClickListener {
        fun onItemClicked(view: View, position: Int, data: PopupDataBean)
    }

    fun show(activity: Activity, anchor: View, datas: MutableList<PopupDataBean>, listener: ItemClickListener): PopupWindow {
        val content = LayoutInflater.from(activity).inflate(R.layout.popup_window_menu, null) as LinearLayout
        // Focusable, with a transparent background and outside touch on, so a tap outside closes
        // the menu.
        val popupWindow = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        for ((position, data) in datas.withIndex()) {
            val item = LayoutInflater.from(activity).inflate(R.layout.item_popup_window_menu, content, false)
            item.findViewById<ImageView>(R.id.iv_popup_icon).setImageResource(data.iconRes)
            item.findViewById<TextView>(R.id.tv_popup_name).text = data.name
            // The menu is dismissed before the listener runs; position is the entry's index in
            // datas.
            item.setOnClickListener {
                popupWindow.dismiss()
                listener.onItemClicked(it, position, data)
            }
            content.addView(item)
        }
        popupWindow.showAsDropDown(anchor)
        return popupWindow
    }
}
