/*
 * Request parameter for the DoQuest API call, carrying the quest id and a toString that shows it.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class SetDoQuestParam:BaseParameter() {
    var questId:String=""

    override val apiName: String get() {
        return "DoQuest"
    }

    override fun toString(): String {
        return "SetDoQuestParam(questId='$questId')"
    }


}
