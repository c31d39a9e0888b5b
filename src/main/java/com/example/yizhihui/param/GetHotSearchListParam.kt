/*
 * Hot search request; count is private and fixed at 10, so callers cannot change it.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetHotSearchListParam : BaseParameter() {

    private var count = 10

    override val apiName: String
        get() = "GetHotSearchList"

}
