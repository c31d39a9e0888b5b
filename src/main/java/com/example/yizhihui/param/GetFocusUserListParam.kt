/*
 * Parameters for GetFocusUserList; lastId is fixed at construction and cannot be changed
 * afterwards.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 关注用户列表
class GetFocusUserListParam(
    val lastId: String
) : BaseParameter() {

    override val apiName: String
        get() = "GetFocusUserList"
}
