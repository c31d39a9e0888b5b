/*
 * Random flower talk request that only supplies apiName GetRandomFlowerTalk.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class GetRandomFlowerTalkParam : BaseParameter() {

    override val apiName: String
        get() = "GetRandomFlowerTalk"





}
