/*
 * Order list request whose only field, lastId, is a mutable String starting at "0".
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetOrderListParam : BaseParameter(){

    override val apiName: String
        get() = "GetOrderList"

    var lastId = "0"
}
