/*
 * Keeps push state in one private preferences file: a device token made once and then reused, and
 * a set of aliases. init stores the app's message and click handlers in fields that onMessage and
 * onNotificationClick read later, so a message arriving before init shows nothing and a tap does
 * nothing. init and registerPush both create the token when it is missing and hand it to their
 * callback; registerPush also replaces the alias set, unRegisterPush removes one alias and
 * getAliases reads the set.
 */
package cn.com.talvonia.smgpush

import android.app.NotificationManager
import android.content.Context
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import java.util.UUID

/**
 * The push module's facade: binds this device (its push token) to the aliases whose messages it receives.
 * The aliases and the token are kept in the module's preferences.
 */
object SMGPushManager {

    private const val PREFERENCES = "smg_push"
    private const val KEY_DEVICE_TOKEN = "device_token"
    private const val KEY_ALIASES = "aliases"

    private var messageHandler: UmengMessageHandler? = null
    private var notificationClickHandler: UmengNotificationClickHandler? = null

    /**
     * Starts the module at app start: keeps the app's handlers for incoming messages (the notification to show)
     * and for taps on them, and registers this device; callBack hears the device token.
     */
    fun init(context: Context, messageHandler: UmengMessageHandler, notificationClickHandler: UmengNotificationClickHandler,
             callBack: ISMGPushRegisterCallBack?) {
        this.messageHandler = messageHandler
        this.notificationClickHandler = notificationClickHandler
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        var token = preferences.getString(KEY_DEVICE_TOKEN, null)
        if (token == null) {
            // A 36-character UUID loses its four dashes, leaving 32 hex digits.
            token = UUID.randomUUID().toString().replace("-", "")
            // apply writes to disk later but updates the in-memory preferences at once, so the
            // next read in this process sees the token.
            preferences.edit().putString(KEY_DEVICE_TOKEN, token).apply()
        }
        callBack?.iSuccess(token!!)
    }

    /**
     * A message arrived: shows the notification the app's message handler builds.
     */
    fun onMessage(context: Context, msg: UMessage) {
        // Returns without posting when no handler is set or it builds no notification; the
        // message's hash code is the id, and posts sharing an id replace one another.
        val notification = messageHandler?.getNotification(context, msg) ?: return
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(msg.hashCode(), notification)
    }

    /**
     * The user tapped a message's notification: the app's click handler acts on its custom content.
     */
    fun onNotificationClick(context: Context, msg: UMessage) {
        notificationClickHandler?.dealWithCustomAction(context, msg)
    }

    /**
     * Binds this device to the alias of the current identity, in place of the one it had.
     */
    fun registerPush(context: Context, alias: String, callBack: ISMGPushRegisterCallBack?) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        var token = preferences.getString(KEY_DEVICE_TOKEN, null)
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "")
            preferences.edit().putString(KEY_DEVICE_TOKEN, token).apply()
        }
        // The whole set is replaced: {"a","b"} becomes {"x"} after registerPush with "x".
        preferences.edit().putStringSet(KEY_ALIASES, setOf(alias)).apply()
        callBack?.iSuccess(token!!)
    }

    fun unRegisterPush(context: Context, alias: String) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // The set returned by getStringSet must not be modified, so it is copied first; removing
        // an absent alias saves the set unchanged.
        val aliases = HashSet(preferences.getStringSet(KEY_ALIASES, emptySet()) ?: emptySet())
        aliases.remove(alias)
        preferences.edit().putStringSet(KEY_ALIASES, aliases).apply()
    }

    fun getAliases(context: Context): Set<String> =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getStringSet(KEY_ALIASES, emptySet()) ?: emptySet()
}
