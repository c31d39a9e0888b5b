/*
 * Holds one plant entry with its sensor readings, thresholds, cycles, warning flags and notes,
 * every field a nullable string so any missing value stays null. Callers must parse numbers and
 * flags themselves.
 */
package com.example.yizhihui.bean

class PlantListBean {
    var name:String? = null
    var sensorStatus:String? = null
    var bitmap:String? = null
    var light:String? = null
    var voltage:String? = null
    var id:String? = null
    var tHighValue:String? = null
    var tLowValue:String? = null
    var temperature:String? = null
    var moisture:String? = null
    var mAutumnValue:String? = null
    var mSummerValue:String? = null
    var mSpringValue:String? = null
    var mWinterValue:String? = null
    /**
     * Flag-style fields such as this one are plain strings; the class does not restrict their
     * values.
     */
    var bMoistureWarning:String? = null
    var lSummerValue:String? = null
    var lSpringValue:String? = null
    var lWinterValue:String? = null
    var lAutumnValue:String? = null
    var bLightWarning:String? = null
    var sevenDayPlan:String? = null
    var bTemperWarning:String? = null
    var alias:String? = null
    var fertilizerCycle:String? = null
    var waterCycle:String? = null
    var growStatus:String? = null
    var note:String? = null
    var plantWikiId:String? = null
    var bAddCyclePlan:String? = null
    var bCycleWarning:String? = null
    var bPlantHasSensor:String? = null
}
