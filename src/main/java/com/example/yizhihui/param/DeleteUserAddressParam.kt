package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class DeleteUserAddressParam: BaseParameter() {

    override fun getApiName(): String {
        return "DeleteUserAddress"
    }

    //收货地址id
    var id:String = ""

}
