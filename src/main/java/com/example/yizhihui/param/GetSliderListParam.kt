/*
 * Slider list request; type is fixed at construction, and the companion values FlowerGallery (7)
 * and flowerBed (8) name its two known codes.
 */
package com.example.yizhihui.param

import com.example.yizhihui.httpUtils.BaseParameter

// 获取轮播图列表
class GetSliderListParam(
    val type: Int //8-养花床 7-花圃
) : BaseParameter() {

    companion object{
        val FlowerGallery = 7
        val flowerBed = 8
    }

    override val apiName: String
        get() = "GetSliderList"


}
