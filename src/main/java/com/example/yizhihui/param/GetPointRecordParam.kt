package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetPointRecordParam : BaseParameter() {

    companion object {
        /**
         * These are the only values documented for type. Its default is ALL (1).
         */
        val ALL = 1 //全部
        val INCOME = 2 //收入
        val EXPENDITURE = 3 //支出
    }

    override val apiName: String
        get() = "GetPointRecord"

    var type = ALL //1-全部 2-收入 3-支出
    var lastId = "0" //0-默认 当前id的所有数据

}
