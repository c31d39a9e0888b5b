package com.example.yizhihui.event

/**
 * 退出操作
 */
class UserExitOperationEvent
