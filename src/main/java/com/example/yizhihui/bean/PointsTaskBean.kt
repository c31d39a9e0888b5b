package com.example.yizhihui.bean

class PointsTaskBean {
    var headImageId:String? = null
    var level:String? = null
    // Stored under the field name "point", exposed as points
    private var point:String? = null
    var points:String?
        get() = point
        set(value) {
            point = value
        }
    var listDaily:List<ListDailyBean>? = null
    var listOther:List<ListDailyBean>? = null
    // Stored under the field name "pointHistory", exposed as pointsHistory
    private var pointHistory:String? = null
    var pointsHistory:String?
        get() = pointHistory
        set(value) {
            pointHistory = value
        }

    /**
     * Element type of both listDaily and listOther; limitCount and completedCount are strings, so
     * parse them before comparing.
     */
    class ListDailyBean{
        var id:String? = null
        var name:String? = null
        var point:String? = null
        var limitCount:String? = null
        var completedCount:String? = null
    }
}
