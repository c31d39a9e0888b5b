/*
 * Holds a comment count with no setter; only getCommentCount exposes it.
 */
package com.example.yizhihui.bean

//发表评论后的结果，存放该帖子最新的评论数
class CommentResultBean {
    private var commentCount: String? = null

    fun getCommentCount(): String? {
        return commentCount
    }
}
