/*
 * Request parameter for the SetPushFaction API, carrying a client id and a faction number, with a
 * toString that shows both.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class SetPushFactionParam :BaseParameter(){
    var clientid = ""
    /**
     * Stays -1 until the caller assigns a faction.
     */
    var faction = -1

    override val apiName: String get() {
        return "SetPushFaction"
    }

    override fun toString(): String {
        return "SetPushFactionParam(clientid='$clientid', faction='$faction')"
    }

}
