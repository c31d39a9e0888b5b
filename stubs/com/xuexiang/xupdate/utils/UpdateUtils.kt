// Stands in for XUpdate's UpdateUtils (com.xuexiang.xupdate.utils): the app's own version from the PackageManager.
package com.xuexiang.xupdate.utils

import android.content.Context
import android.content.pm.PackageManager

object UpdateUtils {
    fun getVersionCode(context: Context): Int =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            -1
        }

    fun getVersionName(context: Context): String =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
}
