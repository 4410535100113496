/*
 * Shows a menu pinned to the bottom of the screen. newInstance stores the item list JSON in the
 * fragment arguments, and onCreateView parses it and adds one TextView row per item. A tap on a
 * row dismisses the dialog and then hands the item to the listener. onCreateDialog sets the bottom
 * gravity, and onStart stretches the window to full width once it exists.
 */
package com.app.baseframework.view.dialog.choosedialog

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.app.baseframework.R
import com.app.baseframework.util.JsonUtil
import com.app.baseframework.view.dialog.choosedialog.bean.ChooseItemBean
import com.app.baseframework.view.dialog.choosedialog.define.ChooseItemClickListener

/**
 * 底部弹出的选择菜单，菜单项以 ChooseItemBean 列表的JSON传入
 */
class ChooseItemDialog : DialogFragment() {
    /**
     * Kept only on this instance, not in the arguments; a recreated fragment has no listener until
     * setItemClickListener is called again, and taps then only dismiss.
     */
    private var itemClickListener: ChooseItemClickListener? = null

    companion object {
        fun newInstance(json: String): ChooseItemDialog {
            val dialog = ChooseItemDialog()
            val bundle = Bundle()
            // Arguments are restored with the fragment, so the rows can be rebuilt from this key
            // after recreation.
            bundle.putString("chooseJson", json)
            dialog.arguments = bundle
            return dialog
        }
    }

    fun setItemClickListener(listener: ChooseItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setGravity(Gravity.BOTTOM)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, after the dialog window has its content, so full width with content
        // height takes effect.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_choose_item, container, false)
        val list = view.findViewById<LinearLayout>(R.id.choose_item_list)
        // The result is nullable, so a missing argument or a null parse result leaves only the
        // cancel row.
        val items: List<ChooseItemBean>? = JsonUtil.getClazzByGson(arguments?.getString("chooseJson"), ChooseItemBean::class.java)
        items?.forEach { item ->
            val itemView = inflater.inflate(R.layout.item_choose_dialog, list, false) as TextView
            itemView.text = item.title
            itemView.setOnClickListener {
                // Every row closes the menu before the listener runs, whatever the item's action.
                dismiss()
                itemClickListener?.onClick(item)
            }
            list.addView(itemView)
        }
        view.findViewById<View>(R.id.choose_cancel).setOnClickListener { dismiss() }
        return view
    }
}
