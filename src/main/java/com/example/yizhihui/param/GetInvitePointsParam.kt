/*
 * Parameters sent under apiName GetInvitePoint, declaring no fields of their own.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 请求我的邀请信息
class GetInvitePointsParam : BaseParameter() {

    override val apiName: String
        get() = "GetInvitePoint"


}
