/*
 * Points summary plus a list of point records, each with a type code, name, time and point value.
 */
package com.example.yizhihui.bean

//积分明细：用户积分信息和积分记录列表
class PointRecordBean {
    var headImageId: String? = null
    var level: String? = null
    var pointHistory: String? = null
    var point: String? = null
    var list: List<ListBean>? = null

    //一条积分记录，type: 1 签到 … 5 抽奖，6 兑换，7 邀请，8 游戏
    class ListBean {
        var id: String? = null
        var type: String? = null
        var name: String? = null
        var createtime: String? = null
        var point: String? = null
    }
}
