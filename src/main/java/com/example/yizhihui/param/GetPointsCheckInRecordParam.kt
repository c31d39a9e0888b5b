/*
 * Points check-in record request; it is sent under apiName GetUserPointInfo and declares no
 * fields.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 获取积分签到记录
class GetPointsCheckInRecordParam : BaseParameter() {

    override val apiName: String
        get() = "GetUserPointInfo"


}
