/*
 * Dashboard list item request for a fixed id; tabId stays null until set, and lastId starts at
 * "0".
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetUserDashboardListItemParam(
    val id: String
) : BaseParameter(
) {

    override val apiName: String
        get() = "GetUserDashboardListItem"

    var tabId: String? = null
    var lastId = "0"
}
