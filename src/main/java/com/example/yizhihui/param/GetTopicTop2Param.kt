/*
 * Parameters that only supply apiName GetTopicTop2.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetTopicTop2Param : BaseParameter() {

    override val apiName: String
        get() = "GetTopicTop2"


}
