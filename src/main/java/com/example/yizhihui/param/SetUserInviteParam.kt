/*
 * Request parameter for the UserInvite API, carrying the invite code entered by the user, with a
 * toString that shows it.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class SetUserInviteParam:BaseParameter() {
    var inviteCode:String=""

    override fun toString(): String {
        return "SetUserInviteParam(inviteCode='$inviteCode')"
    }

    override val apiName: String get() {
        return "UserInvite"
    }


}
