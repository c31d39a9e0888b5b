/*
 * Own user info request that only supplies apiName GetUserInfo.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 请求个人信息
class GetUserInfoParam : BaseParameter() {

    override val apiName: String
        get() = "GetUserInfo"


}
