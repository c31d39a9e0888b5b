/*
 * Comment list request for a fixed postId; parentId stays null unless set, and lastId starts at
 * "0".
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetPostCommentListParam(
    val postId: String
) : BaseParameter() {

    override val apiName: String
        get() = "GetPostCommentList"

    var parentId: String? = null

    var lastId: String = "0"
}
