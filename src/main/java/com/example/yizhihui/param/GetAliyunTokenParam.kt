/*
 * Sends operation RequestStsTokenFromOss with deviceId, which is omitted when empty.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 获取阿里云token
 */
class GetAliyunTokenParam: BaseParameter() {
    override val apiName: String get() {
        return "RequestStsTokenFromOss"
    }

    var deviceId: String = ""
}
