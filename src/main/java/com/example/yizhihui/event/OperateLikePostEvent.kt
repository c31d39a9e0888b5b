package com.example.yizhihui.event

import com.example.yizhihui.bean.FlowerbedPraiseResultBean

/**
 * 操作点赞帖子事件
 */
class OperateLikePostEvent (val postId:String, val resultBean:FlowerbedPraiseResultBean)
