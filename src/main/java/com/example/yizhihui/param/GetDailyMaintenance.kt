/*
 * Declares no fields; the request carries only operationCode and the login pairs.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetDailyMaintenance : BaseParameter(){
    override val apiName: String get() {
        return "GetDailyMaintenance"
    }
}
