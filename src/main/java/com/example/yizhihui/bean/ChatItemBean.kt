/*
 * Chat message data; messageId is non-null by default, every other field may be null.
 */
package com.example.yizhihui.bean

//花友群聊天消息的数据类，type: 1 文字，2 图片
class ChatItemBean {
    var messageId: String = ""
    var userId: String? = null
    var headImageId: String? = null
    var createtime: String? = null
    var type: String? = null
    var message: String? = null
    var imageId: String? = null
}
