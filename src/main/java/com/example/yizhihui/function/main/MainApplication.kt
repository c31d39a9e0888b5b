/*
 * Keeps the running Application in instance from onCreate on, for code lacking a Context.
 */
package com.example.yizhihui.function.main

import android.app.Application

class MainApplication : Application() {

    companion object {
        @JvmStatic
        lateinit var instance: MainApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
