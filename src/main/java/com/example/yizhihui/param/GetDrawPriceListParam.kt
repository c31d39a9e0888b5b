/*
 * Declares no fields, so the body holds only operationCode and the login pairs.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 抽奖礼品列表
 */
class GetDrawPriceListParam : BaseParameter() {
    override val apiName: String get() {
        return "GetDrawPriceList"
    }
}
