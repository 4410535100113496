/*
 * Shows a full-width bottom popup with take-photo, choose-photo and close controls. All three
 * report to the one listener the caller passed in.
 */
package cn.com.talvonia.servyouzhuhai.comon.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.app.baseframework.view.popupwindow.BasePopupWindow
import com.example.servyouappzhuhai.R

/**
 * 选图片的底部弹窗：拍照（btn_take_photo）、从相册选择（btn_choose_photo）、关闭（iv_back），点击都交给调用方的
 * onClickListener，按 view id 区分。
 */
class TakePictureWindow(
        var activity: Activity,
        var onClickListener: View.OnClickListener
) : BasePopupWindow(activity) {

    override fun onShow() {
        setAttr()
        setWindowLength(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        setContentView(R.layout.layout_take_picture)
        for (id in intArrayOf(R.id.iv_back, R.id.btn_take_photo, R.id.btn_choose_photo)) {
            mRoot.findViewById<View>(id).setOnClickListener(onClickListener)
        }
        setbackKeyListener()
        // Gravity.BOTTOM or CENTER_HORIZONTAL combines the flags, so the window sits centred on
        // the bottom edge with no offset.
        showAtLocation(mRoot, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }
}
