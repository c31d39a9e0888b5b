/*
 * Callback for ShareBottomDialog that keeps one bitmap and shares it through WXShareHelper when a
 * WeChat icon is tapped, passing 0 or 1 depending on which icon was tapped.
 */
package com.example.yizhihui.function.pointsdraw

import android.graphics.Bitmap
import android.view.View

import com.example.yizhihui.R
import com.example.yizhihui.function.dialog.ShareBottomDialog
import com.example.yizhihui.wxapi.WXShareHelper

class PointDrawActShowShareDialogClosure internal constructor(private val bitMap: Bitmap) : ShareBottomDialog.OnCallBack {
    override fun onCallBack(view: View) {
        // Taps on any other view id share nothing.
        when (view!!.id) {
            R.id.iv_forward_wechat -> {//微信
                WXShareHelper.getInstance.shareBitmap(bitMap, 0)
            }
            R.id.iv_forward_wechat_friends -> {//微信好友
                WXShareHelper.getInstance.shareBitmap(bitMap, 1)
            }
        }
    }
}
