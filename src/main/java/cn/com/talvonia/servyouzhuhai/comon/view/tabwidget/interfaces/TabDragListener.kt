/*
 * TabItemDialog calls it when a dragged row is released.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.interfaces

/**
 * Told when the user has dragged the tabs into a new order (already stored in TabItemPreferences).
 */
interface TabDragListener {
    fun updateTabLayout()
}
