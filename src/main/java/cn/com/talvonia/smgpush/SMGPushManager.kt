package cn.com.talvonia.smgpush

import android.content.Context
import java.util.UUID

/**
 * The push module's facade: binds this device (its push token) to the aliases whose messages it receives.
 * The aliases and the token are kept in the module's preferences.
 */
object SMGPushManager {

    private const val PREFERENCES = "smg_push"
    private const val KEY_DEVICE_TOKEN = "device_token"
    private const val KEY_ALIASES = "aliases"

    fun registerPush(context: Context, alias: String, callBack: ISMGPushRegisterCallBack?) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        var token = preferences.getString(KEY_DEVICE_TOKEN, null)
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "")
            preferences.edit().putString(KEY_DEVICE_TOKEN, token).apply()
        }
        val aliases = HashSet(preferences.getStringSet(KEY_ALIASES, emptySet()) ?: emptySet())
        aliases.add(alias)
        preferences.edit().putStringSet(KEY_ALIASES, aliases).apply()
        callBack?.iSuccess(token!!)
    }

    fun unRegisterPush(context: Context, alias: String) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val aliases = HashSet(preferences.getStringSet(KEY_ALIASES, emptySet()) ?: emptySet())
        aliases.remove(alias)
        preferences.edit().putStringSet(KEY_ALIASES, aliases).apply()
    }

    fun getAliases(context: Context): Set<String> =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getStringSet(KEY_ALIASES, emptySet()) ?: emptySet()
}
