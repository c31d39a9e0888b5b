/*
 * Parameters for DeleteUserAddress. id must be set, because an empty default is not sent.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class DeleteUserAddressParam: BaseParameter() {

    override val apiName: String get() {
        return "DeleteUserAddress"
    }

    //收货地址id
    var id:String = ""

}
