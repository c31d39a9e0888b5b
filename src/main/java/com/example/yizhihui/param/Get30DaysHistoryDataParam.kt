/*
 * Sends operation GetHistoryRecord with sensorId and type; either is omitted when left empty.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 获取30天历史数据接口
 */
class Get30DaysHistoryDataParam : BaseParameter() {
    override val apiName: String get() {
        return "GetHistoryRecord"
    }

    var sensorId: String = ""
    var type: String = ""
}
