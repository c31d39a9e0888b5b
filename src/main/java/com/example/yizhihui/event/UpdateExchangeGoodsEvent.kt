package com.example.yizhihui.event

/**
 * 更新兑换商品事件
 */
class UpdateExchangeGoodsEvent
