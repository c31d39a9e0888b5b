package com.example.yizhihui.event

/**
 * 操作地址事件
 */
class OperateAddressEvent
