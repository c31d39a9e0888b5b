/*
 * Address list request that only supplies apiName GetUserAddressList.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 获取地址列表
class GetUserAddressListParam : BaseParameter() {

    override val apiName: String
        get() = "GetUserAddressList"


}
