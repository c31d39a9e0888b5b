/*
 * Gateway rename request carrying the hardware id and the new name, both fixed at construction.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class ModifyGwNameParam(
    val gwHardwareId: String,
    val gwName: String
) : BaseParameter() {

    override val apiName: String
        get() = "ModifyGwName"


}
