/*
 * Reply message data; image_ids is one string, while realPostImage is a separate mutable list that
 * starts null.
 */
package com.example.yizhihui.bean

//回复我的消息：回复人头像、名字、内容、时间，所在帖子和帖子图片
class ProfileCommentMessageBean {
    var msg_id: String? = null
    var thread_id: String? = null
    var head_image_id: String? = null
    var name: String? = null
    var comment: String? = null
    var createtime: String? = null
    var image_ids: String? = null
    var realPostImage: MutableList<String>? = null
}
