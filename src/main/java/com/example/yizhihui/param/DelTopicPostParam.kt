/*
 * Sends DelTopicPost with the constructor's userPostId, plus the login pairs.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 删除发布的帖子
 */
class DelTopicPostParam(val userPostId: String): BaseParameter() {
    override val apiName: String get() {
        return "DelTopicPost"
    }
}
