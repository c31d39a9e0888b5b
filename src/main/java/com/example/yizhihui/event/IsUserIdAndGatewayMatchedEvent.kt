package com.example.yizhihui.event

/**
 * 用户ID与网关ID是否匹配的eventbus
 */
class IsUserIdAndGatewayMatchedEvent
