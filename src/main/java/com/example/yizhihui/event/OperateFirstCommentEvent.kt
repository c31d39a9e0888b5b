package com.example.yizhihui.event

/**
 * 操作一级回复事件
 */
class OperateFirstCommentEvent
