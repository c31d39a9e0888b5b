/*
 * Gift list request under apiName GetGoodsList; lastId starts empty rather than "0", and toString
 * prints it.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetPointsGiftListParam : BaseParameter() {

    override val apiName: String
        get() = "GetGoodsList"

    var lastId = ""

    override fun toString(): String {
        return "GetPointsGiftListParam(lastId='$lastId')"
    }


}
