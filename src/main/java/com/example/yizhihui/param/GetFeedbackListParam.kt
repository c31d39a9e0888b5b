/*
 * Feedback list request; type starts as TO_REPLY (1) and lastId as "0", and both can be reassigned
 * before sending.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetFeedbackListParam : BaseParameter() {

    companion object {
        val TO_REPLY = 1 //待回复
        val REPLIED = 2 //已回复
    }

    override val apiName: String
        get() = "GetFeedbackList"

    // 1-待回复，2-已回复
    var type = TO_REPLY

    // 0-默认 当前id的所有数据
    var lastId = "0"

}
