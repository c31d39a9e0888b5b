/*
 * Question list request that only supplies apiName GetQuestionList.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetQuestionListParam : BaseParameter() {
    override val apiName: String
        get() = "GetQuestionList"
}
