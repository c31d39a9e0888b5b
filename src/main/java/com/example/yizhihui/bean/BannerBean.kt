/*
 * Banner entry with an image id and the page address opened on tap.
 */
package com.example.yizhihui.bean

//轮播图的数据类，存放图片id和点击后打开的页面地址
class BannerBean {
    var imageId: String? = null
    var url: String? = null
}
