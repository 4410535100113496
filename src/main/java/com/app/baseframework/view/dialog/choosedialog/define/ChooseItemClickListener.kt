/*
 * Receives the item the user tapped in ChooseItemDialog, after the dialog has been dismissed.
 */
package com.app.baseframework.view.dialog.choosedialog.define

import com.app.baseframework.view.dialog.choosedialog.bean.ChooseItemBean

/**
 * 更多菜单项点击
 */
interface ChooseItemClickListener {
    fun onClick(item: ChooseItemBean)
}
