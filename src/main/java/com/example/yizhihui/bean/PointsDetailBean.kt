/*
 * Point detail entry with id, name and a marks string.
 */
package com.example.yizhihui.bean

//积分明细的数据类
class PointsDetailBean {
    var id: String? = null
    var name: String? = null
    var marks: String? = null
}
