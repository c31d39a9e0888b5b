package com.example.yizhihui.bean

//签到日历的一天：日期，是否已签到（"1" 已签到）
class CheckInRecordBean2(val checkInDate: String, val isCheckIn: String)
