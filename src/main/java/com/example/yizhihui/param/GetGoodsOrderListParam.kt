/*
 * Goods order list request whose only field, lastId, starts at "0" and can be reassigned.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetGoodsOrderListParam : BaseParameter() {

    var lastId = "0"

    override val apiName: String
        get() = "GetGoodsOrderList"


}
