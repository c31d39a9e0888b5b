package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetDailyMaintenance : BaseParameter(){
    override fun getApiName(): String {
        return "GetDailyMaintenance"
    }
}
