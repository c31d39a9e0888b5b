/*
 * Request for new chat messages keyed by groupId and lastId, which both start as empty strings;
 * toString prints both values.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetFlowerChatNewParam : BaseParameter() {

    var groupId = ""
    var lastId = ""

    override fun toString(): String {
        return "GetFlowerChatNewParam(groupId='$groupId', lastId='$lastId')"
    }

    override val apiName: String
        get() = "GetFlowerChatNew"
}
