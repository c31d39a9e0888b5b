package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class AddFlowerChatParam : BaseParameter() {

    override val apiName: String get() {
        return "AddFlowerChat"
    }

    companion object {
        val TEXT = 1
        val picture = 2
    }

    //1 文字消息，2 图片消息
    var type: Int = TEXT
    //文字消息为消息内容，图片消息上阿里云获得的url
    var content: String = ""
    //不传
    var groupId: String = ""

    override fun toString(): String {
        return "AddFlowerChatParam(type=$type, content='$content', groupId='$groupId')"
    }


}
