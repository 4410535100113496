/*
 * Bottom-anchored popup offering three actions: save image, parse a QR code and cancel. All three
 * buttons share the one listener supplied by the caller. That listener must tell them apart by
 * view id. Each call to onShow configures the window, inflates the layout, binds the buttons and
 * then displays the popup.
 */
package cn.com.talvonia.servyouzhuhai.comon.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.app.baseframework.view.popupwindow.BasePopupWindow
import com.example.servyouappzhuhai.R

class TakeImageWindow(
        var activity: Activity,
        var onClickListener: View.OnClickListener
) : BasePopupWindow(activity) {
    private var btn_save_image:Button? =null
    private var btn_parser_qr_code:Button? =null
    private var btn_cancel:Button? =null

    override fun onShow() {

        setAttr()
        setWindowLength(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        setContentView(R.layout.layout_take_image)
        // Must run after setContentView, because the buttons are looked up in mRoot.
        initView()
        mWindow.setBackgroundDrawable(null)
        // With isOutsideTouchable set to false, the popup is not told about touches outside its
        // window.
        mWindow.isOutsideTouchable = false
        setbackKeyListener()
        // The popup is anchored to its own root view at the bottom, centered horizontally, with no
        // offset.
        showAtLocation(mRoot, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    /**
     * If an id is absent from the layout, findViewById returns null and the safe calls skip that
     * button, leaving it without a listener.
     */
    fun initView(){
        btn_save_image = mRoot.findViewById(R.id.btn_save_image)
        btn_parser_qr_code = mRoot.findViewById(R.id.btn_parser_qr_code)
        btn_cancel = mRoot.findViewById(R.id.btn_cancel)
        btn_save_image?.setOnClickListener(onClickListener)
        btn_parser_qr_code?.setOnClickListener(onClickListener)
        btn_cancel?.setOnClickListener(onClickListener)
    }
}
