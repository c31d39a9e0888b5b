package com.example.yizhihui.event

/**
 * 跳转到更多积分赚取方式界面的事件
 */
class JumpMorePointsUIEvent
