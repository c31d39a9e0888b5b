package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 获取阿里云token
 */
class GetAliyunTokenParam: BaseParameter() {
    override fun getApiName(): String {
        return "RequestStsTokenFromOss"
    }

    var deviceId: String = ""
}
