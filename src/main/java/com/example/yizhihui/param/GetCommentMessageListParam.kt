package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 获取评论消息
 */
class GetCommentMessageListParam : BaseParameter() {
    override fun getApiName(): String {
        return "GetCommentMessageList"
    }

    var lastId: String = "0"

}
