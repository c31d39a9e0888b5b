/*
 * Plant list request with two mutable String fields, type and plantId, which both start empty.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetPlantListParam : BaseParameter() {

    override val apiName: String
        get() = "GetPlantList"

    var type = ""
    var plantId = ""


}
