/*
 * Draw outcome: the id of the prize won and its prize order id.
 */
package com.example.yizhihui.bean

//抽奖结果，存放抽中的奖品id和奖品订单id
class DrawResultBean {
    var priceId: String? = null
    var orderId: String? = null
}
