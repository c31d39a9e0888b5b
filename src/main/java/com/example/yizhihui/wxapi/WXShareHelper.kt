/*
 * Shares a bitmap to WeChat as an image message through one app-wide IWXAPI. The API is built from
 * the application context on the first read of getInstance and registered with GlobalValues.APPID
 * in init. shareBitmap then attaches a JPEG thumbnail at quality 80 and sends the request. Any
 * scene other than 1 goes to a chat (WXSceneSession).
 */
package com.example.yizhihui.wxapi

import android.content.Context
import android.graphics.Bitmap
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.main.MainApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

//微信分享图片：scene 0 分享给微信好友，1 分享到朋友圈
class WXShareHelper private constructor(context: Context) {
    private val api: IWXAPI = WXAPIFactory.createWXAPI(context, GlobalValues.APPID, true)

    init {
        api.registerApp(GlobalValues.APPID)
    }

    fun shareBitmap(bitmap: Bitmap, scene: Int) {
        val msg = WXMediaMessage(WXImageObject(bitmap))
        // The thumbnail is scaled to exactly 150 by 150 whatever the source's aspect ratio, so a
        // non-square image appears stretched in the thumbnail.
        val thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
        val out = ByteArrayOutputStream()
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out)
        msg.thumbData = out.toByteArray()
        val req = SendMessageToWX.Req()
        req.message = msg
        req.scene = if (scene == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

    companion object {
        private const val THUMB_SIZE = 150

        val getInstance: WXShareHelper by lazy { WXShareHelper(MainApplication.instance) }
    }
}
