/*
 * Holds unread warning and task counts as strings plus a nullable list of notices with read state.
 */
package com.example.yizhihui.bean

class MessageBean {
    var unreadWarningCount:String? = null
    var unreadTaskCount:String? = null
    var notice:List<NoticeBean>? = null

    class NoticeBean{
        var id:String? = null
        var content:String? = null
        var time:String? = null
        var isRead:String? = null
    }
}
