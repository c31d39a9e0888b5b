package com.example.yizhihui.event

/**
 * 刷新消息条数事件
 */
class RefreshMessageEvent
