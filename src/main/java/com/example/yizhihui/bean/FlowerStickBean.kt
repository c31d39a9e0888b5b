package com.example.yizhihui.bean

//花棒的传输数据类，存放花棒序列号，花棒命名，花棒的状态，花棒备注等数据
data class FlowerStickBean(
    val sensorBinding: String = "",//绑定人
    val sensorF: String = "",
    val sensorID: String = "", //花棒序号
    val sensorImage: String = "",
    val sensorL: String = "",
    val sensorM: String = "",
    val sensorName: String = "",//花棒命名
    val sensorNote: String = "",//花棒备注
    val sensorQ: String = "0", //花棒余电量
    val sensorStatus: String = "",//花棒状态，在线、离线
    val sensorT: String = "",
    val sensorUnbindTime: String = ""//花棒解绑时间
)
