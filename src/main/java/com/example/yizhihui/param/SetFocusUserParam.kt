/*
 * Request parameter for the SetFocusUser API, holding a user id fixed at construction.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class SetFocusUserParam(val id: String) : BaseParameter() {
    override val apiName: String get() {
        return "SetFocusUser"
    }
}
