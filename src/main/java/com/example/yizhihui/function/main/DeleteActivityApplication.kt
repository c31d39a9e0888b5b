/*
 * Keeps strong references to registered activities until clearActivity finishes them together and
 * empties the list.
 */
package com.example.yizhihui.function.main

import android.app.Activity

/**
 * 记录添加植物/设备等流程中打开的界面, 流程结束时一并关闭
 */
object DeleteActivityApplication {

    private val activityList = ArrayList<Activity>()

    @JvmStatic
    fun addActivity(activity: Activity) {
        // Registering the same activity twice keeps one entry.
        if (!activityList.contains(activity)) {
            activityList.add(activity)
        }
    }

    @JvmStatic
    fun clearActivity() {
        for (activity in activityList) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activityList.clear()
    }
}
