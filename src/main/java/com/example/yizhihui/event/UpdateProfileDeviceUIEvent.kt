package com.example.yizhihui.event

/**
 * 更新首页设备界面（配网）成功事件
 */
class UpdateProfileDeviceUIEvent
