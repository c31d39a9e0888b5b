package com.example.yizhihui.event

/**
 * 操作粉丝事件
 */
class OperateFansEvent
