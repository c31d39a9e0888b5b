/*
 * Sends GetDashboardDetail with the constructor's id, plus the login pairs.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 获取面板内详情
 */
class GetDashboardDetailParam(val id: String): BaseParameter() {
    override val apiName: String get() {
        return "GetDashboardDetail"
    }
}
