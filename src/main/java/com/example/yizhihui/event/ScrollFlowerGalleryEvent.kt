package com.example.yizhihui.event

/**
 * 滑动花园界面事件
 */
class ScrollFlowerGalleryEvent
