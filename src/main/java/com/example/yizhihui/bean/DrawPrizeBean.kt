/*
 * Lottery panel data with a nested prize type; counts and costs are all nullable strings.
 */
package com.example.yizhihui.bean

//抽奖面板的数据类：可用积分、每次抽奖消耗、免费次数和奖品列表
class DrawPrizeBean {
    var point: String? = null
    var drawCost: String? = null
    var freeDrawCount: String? = null
    /**
     * Prizes shown on the panel; null until assigned.
     */
    var priceList: List<PriceListBean>? = null

    //奖品，type: 1 积分（point 为 0 表示谢谢参与），2 实物
    class PriceListBean {
        var id: String? = null
        var name: String? = null
        var type: String? = null
        var point: String? = null
        var image_id: String? = null
    }
}
