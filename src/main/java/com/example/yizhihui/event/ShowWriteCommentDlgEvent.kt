package com.example.yizhihui.event

/**
 * 显示写评论弹出框事件
 */
class ShowWriteCommentDlgEvent
