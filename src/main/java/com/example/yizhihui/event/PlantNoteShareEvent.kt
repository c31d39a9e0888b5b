package com.example.yizhihui.event

/**
 * 植物笔记分享事件
 */
class PlantNoteShareEvent
