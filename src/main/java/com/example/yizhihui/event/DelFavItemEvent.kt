package com.example.yizhihui.event

/**
 * 删除收藏夹条目事件
 */
class DelFavItemEvent
