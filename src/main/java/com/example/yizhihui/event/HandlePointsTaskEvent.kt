package com.example.yizhihui.event

/**
 * 处理积分任务的EventBus
 */
class HandlePointsTaskEvent
