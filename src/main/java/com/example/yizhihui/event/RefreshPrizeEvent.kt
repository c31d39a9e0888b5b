package com.example.yizhihui.event

/**
 * 刷新抽奖状态事件
 */
class RefreshPrizeEvent
