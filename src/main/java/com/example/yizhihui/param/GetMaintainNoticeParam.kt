/*
 * Maintenance notice request; unlike the other lastId fields here, lastId is an Int starting at 0,
 * and type defaults to 1.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetMaintainNoticeParam : BaseParameter() {

    override val apiName: String
        get() = "GetMaintainNotice"

    var lastId = 0

    var type = 1//1-默认数据2-保养提醒
}
