/*
 * onCreate passes the launching intent to a WeChat API built with GlobalValues.APPID, whose
 * handleIntent reports the response to onResp, and then finishes at once without showing anything.
 * Only a SendMessageToWX response whose error code is ERR_OK posts an event; failed, cancelled and
 * other kinds of response are dropped.
 */
package com.example.yizhihui.wxapi

import android.app.Activity
import android.os.Bundle
import com.example.yizhihui.event.PlantNoteShare2Event
import com.example.yizhihui.event.PlantNoteShareEvent
import com.example.yizhihui.extension.GlobalValues
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

//微信分享、登录后由微信启动：分享成功时通知分享了种植笔记的页面（笔记详情页在时只通知它），然后关闭
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, GlobalValues.APPID, true).handleIntent(intent, this)
        finish()
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendMessageToWX.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            val bus = EventBus.getDefault()
            // Exactly one event is posted per success: PlantNoteShareEvent when something
            // subscribes to it, otherwise PlantNoteShare2Event, even if nothing subscribes to that
            // one either.
            bus.post(if (bus.hasSubscriberForEvent(PlantNoteShareEvent::class.java)) PlantNoteShareEvent() else PlantNoteShare2Event())
        }
    }
}
