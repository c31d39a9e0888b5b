/*
 * Parameters for ExchangeGoods. quantity is always sent, even at 0, while string fields left empty
 * are omitted.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 兑换礼品
 */
class ExchangeGoodsParam: BaseParameter() {
    override val apiName: String get() {
        return "ExchangeGoods"
    }

    var goodsId: String = ""
    var quantity: Int = 0
    var name: String = ""
    var phone: String = ""
    var address: String = ""
    var province: String = ""
    var city: String = ""
    var district: String = ""
}
