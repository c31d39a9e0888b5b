package com.example.yizhihui.event

/**
 * 跳转条目事件
 */
class JumpItemEvent
