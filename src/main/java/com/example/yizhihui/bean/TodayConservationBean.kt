/*
 * Plain mutable data holder: a count string and an optional list of nested entries, each carrying
 * ids, a name, an image id, and paired values for water, light, temper and fertilizer.
 */
package com.example.yizhihui.bean

class TodayConservationBean{
    var plantList:List<PlantListBean>? = null
    var plantNum:String? = null
    class PlantListBean{
        var id:String? = null
        var plantName:String? = null
        var plantImageId:String? = null
        var water:String? = null
        var waterClear:String? = null
        var light:String? = null
        var lightClear:String? = null
        var temper:String? = null
        var temperClear:String? = null
        var fertilizer:String? = null
        var fertilizerClear:String? = null
        var plantId:String? = null
    }
}
