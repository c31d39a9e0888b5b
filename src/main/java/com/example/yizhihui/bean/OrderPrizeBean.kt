/*
 * Won-prize order data: prize image, name and winning time.
 */
package com.example.yizhihui.bean

//奖品订单的数据类，存放奖品图片、名称和中奖时间
class OrderPrizeBean {
    var imageId: String? = null
    var name: String? = null
    var createtime: String? = null
}
