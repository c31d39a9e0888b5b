/*
 * Parameters for GetGwInfo, with no fields beyond those of BaseParameter.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 获取网关信息
class GetGwInfoParam : BaseParameter() {

    override val apiName: String
        get() = "GetGwInfo"


}
