package com.example.yizhihui.event

/**
 * 删除帖子事件
 */
class DeletePostEvent
