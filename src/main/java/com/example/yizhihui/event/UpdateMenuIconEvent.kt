package com.example.yizhihui.event

/**
 * 更新花房列表Icon的事件
 */
class UpdateMenuIconEvent
