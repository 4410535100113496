/*
 * Each tag gets its own preference key: the fixed prefix followed by the tag. The key holds the
 * list as the JSON string JsonUtil produces. setTabItemList overwrites the whole list, and
 * getTabItemList parses it back into TabItemBean items.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.preferences

import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.bean.TabItemBean
import com.app.baseframework.util.JsonUtil
import com.app.baseframework.util.PreferencesUtil

/**
 * The tab order of each tab strip (by its tag), kept in the app's preferences.
 */
object TabItemPreferences {
    private const val KEY_TAB_ITEM_LIST = "KEY_TAB_ITEM_LIST_"

    @JvmStatic
    fun setTabItemList(tag: String, list: List<TabItemBean>) {
        PreferencesUtil.putString(KEY_TAB_ITEM_LIST + tag, JsonUtil.getJsonStringByGson(list))
    }

    /** The stored tabs, or null when none were stored. */
    @JvmStatic
    fun getTabItemList(tag: String): List<TabItemBean>? =
            JsonUtil.getClazzByGson<List<TabItemBean>>(PreferencesUtil.getString(KEY_TAB_ITEM_LIST + tag), TabItemBean::class.java)
}
