/*
 * Groups history series for temperature, light, moisture and fertilizer; temperature points carry
 * a second value, data2.
 */
package com.example.yizhihui.bean

class HistoryData30DaysBean(var temperature:List<TDataFormat>,var light:List<LMDataFormat>, var moisture:List<LMDataFormat>,var fertilizer:List<LMDataFormat>) {
    public class LMDataFormat(var time:String,var data:String)
    public class TDataFormat(var time:String,var data:String,var data2:String)
}
