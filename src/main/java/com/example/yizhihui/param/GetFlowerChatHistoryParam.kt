/*
 * Chat history request keyed by groupId and topId, which both start as empty strings; toString
 * prints both values.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetFlowerChatHistoryParam : BaseParameter() {

    var groupId = ""
    var topId = ""

    override fun toString(): String {
        return "GetFlowerChatHistoryParam(groupId='$groupId', topId='$topId')"
    }

    override val apiName: String
        get() = "GetFlowerChatHistory"


}
