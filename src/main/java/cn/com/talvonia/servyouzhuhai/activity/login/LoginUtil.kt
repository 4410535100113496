/*
 * Logs the user out through UserInfoManager, then posts an empty event tagged
 * REFRESH_MENU_FRAGMENT to EventBus subscribers and records a logout analytics event.
 */
package cn.com.talvonia.servyouzhuhai.activity.login

import android.content.Context

import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager

import com.umeng.analytics.MobclickAgent

import org.simple.eventbus.EventBus

object LoginUtil{

    @JvmStatic
    fun loginOut(context: Context){
        UserInfoManager.getInstance().onLogout()

        EventBus.getDefault().post("", "REFRESH_MENU_FRAGMENT")

        MobclickAgent.onEvent(context, "guangdong_click_logout")
    }
}
