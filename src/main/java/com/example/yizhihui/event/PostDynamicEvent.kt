package com.example.yizhihui.event

/**
 * 发表动态事件
 */
class PostDynamicEvent
