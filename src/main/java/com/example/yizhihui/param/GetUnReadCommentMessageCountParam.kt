/*
 * Unread comment count request; apart from BaseParameter's fields, it only sets apiName.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 获取未读评论数
class GetUnReadCommentMessageCountParam : BaseParameter() {

    override val apiName: String
        get() = "GetUnReadCommentMessageCount"


}
