/*
 * Liker entry: record id, user id, avatar and name, all nullable strings.
 */
package com.example.yizhihui.bean

//花帖点赞用户的数据类，存放用户头像、用户名和用户ID
class FlowerbedPostLikeBean {
    var id: String? = null
    var user_id: String? = null
    var icon: String? = null
    var name: String? = null
}
