package cn.com.talvonia.servyouzhuhai.comon.tools

import android.app.Activity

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
        if (activity.isFinishing) {
            return
        }
        TalvoniaAlertDialog(activity, 20483)
                .setContent("实名认证成功，可上传身份证件照片完善实名信息。")
                .setConfrimText("上传证件照片")
                .setCancelText("关闭")
                .setOnTalvoniaDialogClickListener { onPickImage() }
                .setOnTalvoniaDialogCancelClickListener { onClose() }
                .show()
    }
}
