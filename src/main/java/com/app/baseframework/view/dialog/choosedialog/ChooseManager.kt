/*
 * Carries out one menu item against the page held by an X5WebUtil. Three fixed action strings act
 * on the web view directly, and any other action is called as a page JavaScript function with the
 * item's param.
 */
package com.app.baseframework.view.dialog.choosedialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.app.baseframework.R
import com.app.baseframework.view.dialog.choosedialog.bean.ChooseItemBean
import com.app.baseframework.web.x5web.X5WebUtil

/**
 * 执行网页更多菜单项：刷新、在浏览器中打开、复制链接，其它项调用页面的同名JS函数
 */
object ChooseManager {
    fun doAction(activity: Activity?, item: ChooseItemBean, webUtil: X5WebUtil) {
        val webView = webUtil.webView
        // Exact string match: refresh reloads, webBrowser hands the current URL to any app that
        // can view it, and copyUrl puts it on the clipboard.
        when (item.action) {
            "refresh" -> webView.reload()
            "webBrowser" -> activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webView.url)))
            "copyUrl" -> {
                // A null activity yields a null service, which the nullable cast keeps, so no clip
                // is set.
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                clipboard?.setPrimaryClip(ClipData.newPlainText("url", webView.url))
                Toast.makeText(activity, R.string.web_url_copied, Toast.LENGTH_SHORT).show()
            }
            else -> webUtil.callJsFun(item.action, item.param, null)
        }
    }
}
