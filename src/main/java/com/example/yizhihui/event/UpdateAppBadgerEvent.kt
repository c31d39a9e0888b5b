package com.example.yizhihui.event

/**
 * 设置App角标数字事件（消息条数）
 */
class UpdateAppBadgerEvent(var badgeCount:Int)
