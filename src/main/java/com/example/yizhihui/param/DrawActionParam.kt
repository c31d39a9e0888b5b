package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class DrawActionParam : BaseParameter() {

    override fun getApiName(): String {
        return "DrawAction"
    }
}
