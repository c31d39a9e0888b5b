/*
 * Parameters for AddUserAddress. Each recipient field becomes a form pair, and any field still
 * holding the empty default is not sent.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class AddUserAddressParam: BaseParameter() {

    override val apiName: String get() {
        return "AddUserAddress"
    }

    //收件人姓名
    var name:String = ""
    //收件人电话
    var phone:String = ""
    //收件人所在省
    var province:String = ""
    //收件人所在市
    var city:String = ""
    //收件人所在区
    var district:String = ""
    //详细地址
    var address:String = ""

}
