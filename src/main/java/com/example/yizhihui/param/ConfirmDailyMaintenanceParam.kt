/*
 * Parameters for ConfirmDailyMaintenance. tab is a non-null Int, so it is always sent, as "0" when
 * left at its default, while an empty id is dropped.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class ConfirmDailyMaintenanceParam : BaseParameter(){
    override val apiName: String get() {
        return "ConfirmDailyMaintenance"
    }
    //步骤
    var tab: Int = 0
    //操作id
    var id: String = ""

    override fun toString(): String {
        return "ConfirmDailyMaintenanceParam(tab=$tab, id='$id')"
    }
}
