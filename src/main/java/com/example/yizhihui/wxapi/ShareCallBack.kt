/*
 * Only writes the result to the log under the ShareCallBack tag; any status outside 1 to 3 is
 * logged as unknown, and nothing else is notified.
 */
package com.example.yizhihui.wxapi

import android.util.Log

//分享结果的回调：记录分享的渠道和结果（1 成功，2 失败，3 取消）
class ShareCallBack {
    fun onShareCallback(channel: Int, status: Int) {
        val result = when (status) {
            1 -> "success"
            2 -> "failed"
            3 -> "cancel"
            else -> "unknown"
        }
        Log.i(TAG, "share channel $channel: $result")
    }

    companion object {
        private const val TAG = "ShareCallBack"
    }
}
