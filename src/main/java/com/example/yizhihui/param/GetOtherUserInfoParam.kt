/*
 * Request for GetOtherUserInfo that takes the target id as an immutable constructor value.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 获取他人的用户信息
class GetOtherUserInfoParam(
    val id: String
) : BaseParameter() {

    override val apiName: String
        get() = "GetOtherUserInfo"
}
