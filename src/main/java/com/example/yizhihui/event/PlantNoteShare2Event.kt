package com.example.yizhihui.event

/**
 * 植物笔记分享事件(二类)
 */
class PlantNoteShare2Event
