package com.example.yizhihui.event

/**
 * 更新个人界面绑定设备后获得的绿铃铛事件
 */
class UpdateProfilePointsActEvent
