package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class SetPushFactionParam :BaseParameter(){
    var clientid = ""
    var faction = -1

    override fun getApiName(): String {
        return "SetPushFaction"
    }

    override fun toString(): String {
        return "SetPushFactionParam(clientid='$clientid', faction='$faction')"
    }

}
