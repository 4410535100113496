/*
 * A Dialog extension that shows the dialog and then places and sizes its window.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools

import android.app.Dialog
import android.view.ViewGroup

/**
 * Shows the dialog placed by gravity with the given width, and the given height (wrap content when null).
 */
fun Dialog.showCustomDialog(gravity: Int, width: Int, height: Int?) {
    // The dialog is shown first and then laid out; without a window it keeps its default placement
    // and size.
    show()
    window?.let {
        it.setGravity(gravity)
        it.setLayout(width, height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
