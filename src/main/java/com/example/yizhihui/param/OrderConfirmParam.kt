/*
 * Order confirmation request; orderId and the six contact and address fields all start as empty
 * strings for the caller to fill in.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class OrderConfirmParam : BaseParameter() {

    override val apiName: String
        get() = "OrderConfirm"

    var orderId = ""
    var name = ""
    var phone = ""
    var address = ""
    var province = ""
    var city = ""
    var district = ""
}
