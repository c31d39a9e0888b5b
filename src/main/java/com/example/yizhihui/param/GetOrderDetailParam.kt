/*
 * Order detail request; orderId starts as an empty string and is set by the caller.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetOrderDetailParam: BaseParameter() {

    override val apiName: String
        get() = "GetOrderDetail"

    var orderId : String = ""
}
