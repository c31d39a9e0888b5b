/*
 * Parameter type whose only override fixes apiName to the constant "GetPointRecord".
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetPointsDetailParam : BaseParameter() {

    override val apiName: String
        get() = "GetPointRecord"





}
