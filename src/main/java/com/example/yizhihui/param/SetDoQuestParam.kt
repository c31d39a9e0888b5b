package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

class SetDoQuestParam:BaseParameter() {
    var questId:String=""

    override fun getApiName(): String {
        return "DoQuest"
    }

    override fun toString(): String {
        return "SetDoQuestParam(questId='$questId')"
    }


}
