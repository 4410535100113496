/*
 * Fetches online parameters on a new thread on each call and stores the raw reply under one
 * preferences key, which getOnlineConfigCache() reads back. The request is a POST whose body is an
 * empty JSON object, with 10-second connect and read timeouts.
 */
package com.talvonia.configlibrary

import com.app.baseframework.util.PreferencesUtil

import java.net.HttpURLConnection
import java.net.URL

import kotlin.concurrent.thread

/**
 * 在线参数：应用启动时向服务端取在线参数（POST url，应答为 JSON 数组 [{onlineParamKey, onlineParamValue}]），
 * 缓存在本地；getOnlineConfigCache() 读上次取得的参数，未取到时为 "[]"。
 */
class OnlineConfigUtils {

    companion object {
        private const val KEY_ONLINE_CONFIG = "online_config_cache"

        fun updateOnlineConfig(url: String) {
            thread(name = "OnlineConfig") {
                var connection: HttpURLConnection? = null
                try {
                    connection = URL(url).openConnection() as HttpURLConnection
                    connection.connectTimeout = 10000
                    connection.readTimeout = 10000
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8")
                    connection.outputStream.use { it.write("{}".toByteArray()) }
                    // Only an HTTP 200 replaces the cache, and the body is stored without checking
                    // that it is JSON. Any other status or an exception leaves the last cached
                    // value in place.
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        PreferencesUtil.putString(KEY_ONLINE_CONFIG, connection.inputStream.bufferedReader().use { it.readText() })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    connection?.disconnect()
                }
            }
        }

        fun getOnlineConfigCache(): String = PreferencesUtil.getString(KEY_ONLINE_CONFIG, "[]")
    }
}
