package com.example.yizhihui.event

/**
 * 操作二级回复事件
 */
class OperateSecondCommentEvent
