package com.example.yizhihui.event

/**
 * 滑动植物笔记事件
 */
class ScrollPlantNoteEvent
