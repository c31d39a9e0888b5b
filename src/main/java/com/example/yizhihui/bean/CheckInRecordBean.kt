/*
 * Points and check-in data; point, minPoint and dateToday are non-null strings, the other fields
 * may be null.
 */
package com.example.yizhihui.bean

//用户积分与签到信息：可用积分、累积积分、等级区间、连续签到天数、今天是否已签到
class CheckInRecordBean {
    var headImageId: String? = null
    var level: String? = null
    var point: String = ""
    var pointHistory: String? = null
    var minPoint: String = ""
    var maxPoint: String? = null
    var continueDay: String? = null
    var todaySigned: String? = null
    var dateToday: String = ""
}
