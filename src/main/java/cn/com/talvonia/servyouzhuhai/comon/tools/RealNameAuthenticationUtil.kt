/*
 * Builds two-button alert dialogs and ties each button to a lambda from the caller, so the caller
 * decides what comes next.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools

import android.app.Activity
import android.app.Dialog

import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog

/**
 * Dialogs of the real-name certification flow.
 */
object RealNameAuthenticationUtil {

    /**
     * Certification done: the user closes the screen, or goes on to add the photo of the identity document.
     */
    @JvmStatic
    fun showAuthenticationSuccessDialog(activity: Activity, onClose: () -> Unit, onPickImage: () -> Unit) {
        // Showing a dialog over a finishing activity can fail, so nothing is shown then and
        // neither callback ever runs.
        if (activity.isFinishing) {
            return
        }
        TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                .setContent("实名认证成功，可上传身份证件照片完善实名信息。")
                .setConfrimText("上传证件照片")
                .setCancelText("关闭")
                .setOnTalvoniaDialogClickListener { onPickImage() }
                .setOnTalvoniaDialogCancelClickListener { onClose() }
                .show()
    }

    /**
     * Asks which face check certifies the user: the Alipay one or the app's own face SDK. The caller shows it.
     */
    @JvmStatic
    fun createAuthenticationDialog(activity: Activity, onAlipay: () -> Unit, onFaceSdk: () -> Unit): Dialog {
        // Returned without being shown and with no isFinishing check, so the caller must check the
        // activity before calling show.
        return TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                .setContent("请选择实名认证方式")
                .setConfrimText("刷脸认证")
                .setCancelText("支付宝认证")
                .setOnTalvoniaDialogClickListener { onFaceSdk() }
                .setOnTalvoniaDialogCancelClickListener { onAlipay() }
    }
}
