package com.example.yizhihui.bean

//花语界面的传输数据类，存放花棒序号、用户id、花语、名称等数据

class FlowerWordBean {
    /**
     * Every field stays null until assigned; there are no defaults.
     */
    var id: String? = null //花棒序号
    var user_id: String? = null //用户id
    var plant_name: String? = null //花名
    var plant_image_id: String? = null //花ID
    var talk: String? = null //花语
    var user_name: String? = null //花棒名称
}
