/*
 * Declares no fields, so its body is just operationCode plus the login pairs.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class DrawActionParam : BaseParameter() {

    override val apiName: String get() {
        return "DrawAction"
    }
}
