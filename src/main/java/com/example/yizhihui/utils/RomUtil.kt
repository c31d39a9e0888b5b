/*
 * Reports whether Build.MANUFACTURER equals one fixed name, ignoring case.
 */
package com.example.yizhihui.utils

import android.os.Build

//判断手机系统
object RomUtil {
    fun isMiui(): Boolean {
        return "Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
    }
}
