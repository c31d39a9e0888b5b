/*
 * Parameters for the GetProfileDynamicOrQuestion request; tabId and lastId are both required
 * strings set at construction.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetDynamicOrQuestionParam(
    var tabId: String, //0-动态，1-帖子，2-评论，3-私信
    var lastId: String //0-默认 当前id的所有数据
) : BaseParameter() {

    override val apiName: String
        get() = "GetProfileDynamicOrQuestion"


}
