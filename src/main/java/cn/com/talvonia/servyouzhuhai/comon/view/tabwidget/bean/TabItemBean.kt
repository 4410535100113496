/*
 * Stored as JSON by TabItemPreferences; name may be null.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.bean

/**
 * One tab of a tab strip: its title.
 */
class TabItemBean {
    var name: String? = null
}
