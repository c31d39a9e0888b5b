/*
 * Recommended topics request; its single field, lastId, starts at "0".
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetRecommendedTopicsParam : BaseParameter() {

    override val apiName: String
        get() = "GetRecommendedTopics"



    var lastId = "0"
}
