/*
 * Sensor data request for one gateway, with share and flag passed as strings.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetSensorDataByGatewayParam(
    val gatewayId: String,
    val share: String,
    val flag: String
) : BaseParameter() {

    override val apiName: String
        get() = "GetSensorDataByGateway"


    /**
     * The two-argument form fills flag with an empty string, so ("g1", "1") becomes ("g1", "1",
     * "").
     */
    constructor(
        gatewayId: String,
        share: String
    ) : this(
        gatewayId,
        share,
        ""
    )
}
