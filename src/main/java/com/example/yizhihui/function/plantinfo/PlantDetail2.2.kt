package com.example.yizhihui.function.plantinfo

import android.util.Log
import android.view.View
import android.widget.NumberPicker
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.activity_plant_detail2.*
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class PlantDetail2 : ToolBarActivity(),
        NumberPicker.OnValueChangeListener,
        NumberPicker.OnScrollListener,
        NumberPicker.Formatter,
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener {

    companion object {
        private var list = ArrayList<String>()
    }

    private val TAG = ""


    private var mInputtype: String? = null

    private lateinit var mUserId: String

    private lateinit var mGroupId: String

    // imageList arrives as "[id1,id2,...]"; up to six member head images are shown
    private fun handleGroupInfo(groupId: String, plantName: String, userCount: String, imageList: String) {
        mGroupId = groupId
        tv_person_count.text = userCount
        tv_plant_comm_group_name.text = "${plantName}交流群"
        if (imageList.length <= 2) {
            return
        }
        try {
            val imageIds = imageList.substring(1, imageList.length - 1).split(",")
            val options = RequestOptions.bitmapTransform(CircleCrop())
            when (imageIds.size) {
                1 -> {
                    iv_head_image1.visibility = View.VISIBLE
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[0]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image1)
                }
                2 -> {
                    iv_head_image1.visibility = View.VISIBLE
                    iv_head_image2.visibility = View.VISIBLE
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[0]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image1)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[1]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image2)
                }
                3 -> {
                    iv_head_image1.visibility = View.VISIBLE
                    iv_head_image2.visibility = View.VISIBLE
                    iv_head_image3.visibility = View.VISIBLE
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[0]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image1)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[1]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image2)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[2]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image3)
                }
                4 -> {
                    iv_head_image1.visibility = View.VISIBLE
                    iv_head_image2.visibility = View.VISIBLE
                    iv_head_image3.visibility = View.VISIBLE
                    iv_head_image4.visibility = View.VISIBLE
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[0]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image1)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[1]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image2)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[2]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image3)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[3]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image4)
                }
                5 -> {
                    iv_head_image1.visibility = View.VISIBLE
                    iv_head_image2.visibility = View.VISIBLE
                    iv_head_image3.visibility = View.VISIBLE
                    iv_head_image4.visibility = View.VISIBLE
                    iv_head_image5.visibility = View.VISIBLE
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[0]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image1)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[1]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image2)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[2]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image3)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[3]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image4)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[4]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image5)
                }
                6 -> {
                    iv_head_image1.visibility = View.VISIBLE
                    iv_head_image2.visibility = View.VISIBLE
                    iv_head_image3.visibility = View.VISIBLE
                    iv_head_image4.visibility = View.VISIBLE
                    iv_head_image5.visibility = View.VISIBLE
                    iv_head_image6.visibility = View.VISIBLE
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[0]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image1)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[1]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image2)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[2]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image3)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[3]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image4)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[4]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image5)
                    Glide.with(this)
                            .load("${GlobalValues.URL_GET_PATH}${imageIds[5]}&width=50&height=50")
                            .apply(options)
                            .into(iv_head_image6)
                }
                else -> {
                    Log.i(TAG, "handleGroupInfo: image list size = ${imageIds.size}")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(UnsupportedEncodingException::class)
    private fun setUserId(): String {
        val encodedUserId = if (mInputtype == "3") {
            URLEncoder.encode(mUserId, "UTF-8")
        } else {
            URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
        }
        return encodedUserId
    }


}
