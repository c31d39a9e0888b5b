/*
 * Praise list request for an immutable postId, with a mutable lastId starting at "0".
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetPostPraiseListParam(
    val postId: String
) : BaseParameter() {

    override val apiName: String
        get() = "GetPostPraiseList"

    var lastId = "0"


}
