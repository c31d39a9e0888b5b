/*
 * Handler tied to the Looper of the thread that creates it; a what == 1 message only writes a
 * verbose log line, and other messages are ignored.
 */
package com.example.yizhihui.function.main

import android.os.Handler
import android.os.Message
import android.util.Log

/**
 * 花坛页的消息处理: 用户登录后(what == 1)收到通知
 */
class DashboardFragmentOnActivityCreatedClosure : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (msg.what == 1) {
            Log.v("HandleMSG", DashboardFragment.TAG + " update UI(what == 1)")
        }
    }
}
