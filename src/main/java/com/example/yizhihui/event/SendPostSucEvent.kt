package com.example.yizhihui.event

/**
 * 发帖成功事件
 */
class SendPostSucEvent
