/*
 * Unread system message count request; apart from BaseParameter's fields, it only sets apiName.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 获取未读系统数
class GetUnReadSystemMessageCountParam : BaseParameter() {

    override val apiName: String
        get() = "GetUnReadSystemMessageCount"

}
