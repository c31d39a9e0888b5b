package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class DashboardListItemPraiseParam(val id: String) : BaseParameter() {
    override fun getApiName(): String {
        return "DashboardListItemPraise"
    }
}
