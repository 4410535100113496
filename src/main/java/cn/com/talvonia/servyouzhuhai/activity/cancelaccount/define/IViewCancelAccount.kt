/*
 * Screen side of the flow: the controller tells it to start or finish counting, report a finished
 * cancellation, or show an error.
 */
package cn.com.talvonia.servyouzhuhai.activity.cancelaccount.define

import com.app.baseframework.base.mvp.define.IViewBase

/**
 * The account cancellation screen.
 */
interface IViewCancelAccount : IViewBase {

    fun startCounting()

    fun finishCounting()

    fun successCancel()

    fun showFailureDialog(error: String)
}
