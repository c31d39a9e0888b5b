/*
 * Points task request sent under apiName GetUserQuestInfo, with no fields of its own.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 获取积分任务列表
class GetPointsTaskParam : BaseParameter() {

    override val apiName: String
        get() = "GetUserQuestInfo"





}
