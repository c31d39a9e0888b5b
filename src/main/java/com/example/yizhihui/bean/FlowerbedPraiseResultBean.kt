/*
 * Holds the post's praise count returned after liking or unliking.
 */
package com.example.yizhihui.bean

//花帖点赞的状态数据类，存放点赞与取消时的点赞数
class FlowerbedPraiseResultBean {
    var praiseCount: String? = null /*点赞数*/
}
