package com.example.yizhihui.event

/**
 * 发表问题事件
 */
class PostQuestionEvent
