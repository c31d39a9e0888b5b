/*
 * Prize data with id, name, image, time, a status code and two courier fields.
 */
package com.example.yizhihui.bean

//我的奖品的数据类，status: 1 待领取，2 待发货，3 已发货
class PrizeBean {
    var id: String? = null
    var goodsName: String? = null
    var image_id: String? = null
    var createtime: String? = null
    var status: String? = null
    var express_company: String? = null
    var express_number: String? = null
}
