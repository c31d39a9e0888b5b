/*
 * System message list request under apiName GetSystemMessageList; lastId starts as an empty
 * string.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetSystemInfoParam : BaseParameter() {

    override val apiName: String
        get() = "GetSystemMessageList"

    var lastId = ""



}
