/*
 * Holds one history row: a time plus six string readings.
 */
package com.example.yizhihui.bean

class HistoryDataTMLBean(var time:String,var t:String,var t2:String,var m:String,var l:String,var f:String) {
}
