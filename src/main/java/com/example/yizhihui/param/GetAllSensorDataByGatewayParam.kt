/*
 * Declares no fields, so only operationCode and the login pairs are sent.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 根据网关获取传感器数据
 */
class GetAllSensorDataByGatewayParam: BaseParameter() {

    override val apiName: String get() {
        return "GetAllSensorDataByGateway"
    }

}
