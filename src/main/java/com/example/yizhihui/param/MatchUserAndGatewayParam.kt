/*
 * Gateway match check sent under apiName IsUserGatewayMatched; gatewayId starts empty and is set
 * by the caller, and toString prints it.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 判断用户账号和网关关联
class MatchUserAndGatewayParam : BaseParameter() {

    var gatewayId = ""

    override fun toString(): String {
        return "MatchUserAndGatewayParam(gatewayId='$gatewayId')"
    }

    override val apiName: String
        get() = "IsUserGatewayMatched"


}
