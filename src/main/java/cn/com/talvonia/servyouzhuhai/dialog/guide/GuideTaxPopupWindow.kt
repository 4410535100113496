/*
 * A full-screen, focusable PopupWindow whose content is a custom view. The view paints a mask over
 * its whole area, then, for each rectangle from setPositionList, clears a rounded hole and draws
 * the hint centred under it. setPositionList replaces the list and invalidates the view, so it
 * works before or after showing. A click anywhere dismisses the window.
 */
package cn.com.talvonia.servyouzhuhai.dialog.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * 办税页的首次引导：全屏半透明遮罩，把 setPositionList 给出的区域（左、上、右、下）挖空高亮，
 * 并在其下方写出提示，点击任意处关闭。
 */
class GuideTaxPopupWindow(context: Context?) : PopupWindow(context) {

    private val guideView = GuideView(context)

    init {
        contentView = guideView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        guideView.setOnClickListener { dismiss() }
    }

    fun setPositionList(positionList: ArrayList<IntArray>) {
        guideView.positionList = positionList
        guideView.invalidate()
    }

    private class GuideView(context: Context?) : View(context) {
        /**
         * Each IntArray is read as left, top, right and bottom in the view's own canvas
         * coordinates, so it needs at least four values.
         */
        var positionList: ArrayList<IntArray> = ArrayList()
        private val maskPaint = Paint().apply { color = Color.parseColor("#B3000000") }
        private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = 16 * resources.displayMetrics.scaledDensity
        }

        init {
            // The CLEAR paint erases pixels of the view's own layer, so mask and holes are drawn
            // together in a software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
            for (position in positionList) {
                val rect = RectF(position[0].toFloat(), position[1].toFloat(), position[2].toFloat(), position[3].toFloat())
                canvas.drawRoundRect(rect, 8f, 8f, clearPaint)
                // The hint's baseline sits two text sizes below the hole, centred horizontally on
                // it by the CENTER alignment.
                canvas.drawText("点击这里切换企业业务和个人业务", rect.centerX(), rect.bottom + textPaint.textSize * 2, textPaint)
            }
        }
    }
}
