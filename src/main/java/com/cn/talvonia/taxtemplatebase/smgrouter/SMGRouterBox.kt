/*
 * Registry mapping a router name and a path to a class. addRouter fills it, and onAction either
 * starts the class as an Activity or builds a new instance of it.
 */
package com.cn.talvonia.taxtemplatebase.smgrouter

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * 路由盒：按路由名和路径登记目标类。onAction 对页面类打开页面（requestCode >= 0 且 context 为 Activity 时等待结果），
 * 对其它类返回一个新实例（如 JS 拦截器）；未登记的路径返回 null。
 */
class SMGRouterBox private constructor() {

    private val routers = HashMap<String, HashMap<String, Class<*>>>()

    companion object {
        private var instance: SMGRouterBox? = null

        @Synchronized
        fun getInstance(): SMGRouterBox {
            if (instance == null) {
                instance = SMGRouterBox()
            }
            return instance!!
        }
    }

    fun addRouter(routerName: String, path: String, target: Class<*>) {
        // A second registration of the same name and path replaces the first.
        routers.getOrPut(routerName) { HashMap() }[path] = target
    }

    fun onAction(context: Context?, routerName: String, path: String, requestCode: Int): Any? {
        val target = routers[routerName]?.get(path) ?: return null
        if (Activity::class.java.isAssignableFrom(target)) {
            if (context == null) return null
            val intent = Intent(context, target)
            if (context is Activity && requestCode >= 0) {
                context.startActivityForResult(intent, requestCode)
            } else {
                // A context that is not an Activity needs a new task to start one. A negative
                // requestCode, or a non-Activity context, means no result is awaited.
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            // Also null after a screen is started, so a null return alone does not mean that the
            // path was unknown.
            return null
        }
        // Builds a fresh object on every call using the class's no-argument constructor.
        return target.newInstance()
    }
}
