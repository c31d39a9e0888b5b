/*
 * Sends DelPostComment with both constructor ids as parameters; empty ids are left out.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 根据id删除评论
 */
class DelPostCommentParam(val postId: String, val commentId: String): BaseParameter(){
    override val apiName: String get() {
        return "DelPostComment"
    }
}
