/*
 * Parameters for GetCommentMessageList. lastId starts at "0" and is therefore always sent.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 获取评论消息
 */
class GetCommentMessageListParam : BaseParameter() {
    override val apiName: String get() {
        return "GetCommentMessageList"
    }

    var lastId: String = "0"

}
