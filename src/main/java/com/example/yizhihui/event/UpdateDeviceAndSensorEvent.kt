package com.example.yizhihui.event

/**
 * 更新首页的网关名字和监测的传感器列表事件
 */
class UpdateDeviceAndSensorEvent
