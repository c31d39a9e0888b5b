/*
 * Parameters for GetDashboardListItem. The nullable filters are skipped while null, and lastId
 * defaults to "0", so a bare instance sends only lastId and the login pairs.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

/**
 * 获取生活面板专家列表等列表的参数封装
 */
class GetDashboardListItemParam: BaseParameter() {

    override val apiName: String get() {
        return "GetDashboardListItem"
    }

    //搜索关键词
    var searchKeyWord: String? = null
    //标签
    var tabId: String? = null
    //如果发布在头条，传合集id
    var topicId: String? = null
    //排序顺序，上拉加载传最后一条的id,默认传0
    var lastId: String = "0"
}
