package com.example.yizhihui.function.plantinfo

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder
import com.haibin.calendarview.CalendarView

class PlantDetail2 : ToolBarActivity() ,NumberPicker.OnValueChangeListener,
    NumberPicker.OnScrollListener,NumberPicker.Formatter,CalendarView.OnCalendarSelectListener,CalendarView.OnYearChangeListener{

    private val TAG = PlantDetail2::class.java.simpleName

    private lateinit var numberPickerTime: NumberPicker
    private lateinit var dialog: Dialog
    private lateinit var calendarView: CalendarView
    private lateinit var numberPickerSensorId: NumberPicker
    private lateinit var flag_data_history: String

    //绑定
    private var mSensorId: String? = null
    private var bHasSensor:String? = null
    private var plantID:String? = null
    private var mPlantIcon:String? = null
    private var mInputtype:String? = null
    private var mUserId: String? = null
    private var mUserName: String? = null
    private var bMoistureWarning: String? = null
    private var bLightWarning: String? = null
    private var bTemperWarning: String? = null

    private val TYPE_T:String = "T"
    private val TYPE_M:String = "M"
    private val TYPE_L:String = "L"

    //t m l
    private var t1: String? = null
    private var t2: String? = null
    private var m1: String? = null
    private var m2: String? = null
    private var m3: String? = null
    private var m4: String? = null
    private var l1: String? = null
    private var l2: String? = null
    private var l3: String? = null
    private var l4: String? = null

    //f
    private var mCurValue_f = 0

    companion object {
        fun goToThisActivity(context: Context, bundle: Bundle){
            val intent = Intent(context,PlantDetail2::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onValueChanged(picker: NumberPicker, oldVal: Int, newVal: Int) {
        val stringBuilder = StringBuilder()
        stringBuilder.append("newVal= ")
        stringBuilder.append(newVal)
        Log.i(TAG,"onValueChangeListener"+stringBuilder.toString())
    }

    override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {
        when (scrollState) {
            0 -> Log.i(TAG, "onScrollStateChanged:SCROLL_STATE_IDLE")
            1 -> Log.i(TAG, "onScrollStateChanged:SCROLL_STATE_TOUCH_SCROLL")
            2 -> Log.i(TAG, "onScrollStateChanged:SCROLL_STATE_FLING")
            else -> {}
        }
    }
    // 当NumberPicker需要格式化被选择的value的时候调用例如使下滑选择器中两位以内前面填补0
    override fun format(value: Int): String {
        return if (value < 10) "0$value" else "$value"
    }

    private fun sendRequestToServer(flag:Int){
        try{
            Fuel.post(GlobalValues.URL_PATH).body("operationCode=RequestSensorData&userId="+setUserId()+"&userToken="+ URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")+"&flag="+URLEncoder.encode(flag.toString(),"UTF-8")+"&sensorId="+URLEncoder.encode(plantID,"UTF-8")).response{ request, response, result ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response,this@PlantDetail2)
                } else {
                    when(Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")){
                        "1" -> {
                            val resultMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("resultMsg")
                            Log.i(TAG,"sendRequestToServer: "+resultMsg)
                            val temper = Json(resultMsg).obj().getString("temper")
                            val light = Json(resultMsg).obj().getString("light")
                            val moisture = Json(resultMsg).obj().getString("moisture")
                            val valueF = Json(resultMsg).obj().optString("fertilizer")
                            bMoistureWarning = Json(resultMsg).obj().optString("bMoistureWarning")
                            bLightWarning = Json(resultMsg).obj().optString("bLightWarning")
                            bTemperWarning = Json(resultMsg).obj().optString("bTemperWarning")
                            //0代表未发生异常 1 偏低 2偏高
                            if(bTemperWarning == "1") showTMLWarning(TYPE_T,1)
                            else if(bTemperWarning == "2") showTMLWarning(TYPE_T,2)
                            if(bMoistureWarning == "1") showTMLWarning(TYPE_M,1)
                            if(bLightWarning == "1") showTMLWarning(TYPE_L,1)
                            findViewById<TextView>(R.id.tv_T_value).text = temper+"°C"
                            findViewById<TextView>(R.id.tv_M_value).text = moisture+"%"
                            findViewById<TextView>(R.id.tv_L_value).text = light+"lx"
                            if(valueF.length > 0 && valueF != "-1"){
                                findViewById<TextView>(R.id.tv_F_value).text = valueF+"us/cm"
                                mCurValue_f = valueF.toInt()
                            } else {
                                findViewById<TextView>(R.id.tv_F_value).text = "-- us/cm"
                                findViewById<TextView>(R.id.tv_f_tip).text = "肥力"
                            }
                        }
                        else -> {
                            val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                            val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                            GlobalValues.handleErrMsg(retVal,Thread.currentThread().stackTrace[2].methodName+":"+errMsg,this@PlantDetail2)
                        }
                    }
                }
            }
        } catch (e:Exception){
            e.message
        }
    }


    private fun initDataIntent(){
        var intent = intent
        intent.getStringExtra("plant_has_sensor")?.let {
            if(it == "1"){
                bHasSensor = "1"
                findViewById<View>(R.id.include_data_t_m_l).visibility = View.VISIBLE
                findViewById<View>(R.id.include_data_history).visibility = View.VISIBLE
                findViewById<View>(R.id.include_data_w_f).visibility = View.GONE
                findViewById<View>(R.id.include_plant_warning_param).visibility = View.VISIBLE
                findViewById<View>(R.id.include_data_w_f2).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.include_data_t_m_l).visibility = View.GONE
                findViewById<View>(R.id.include_data_history).visibility = View.GONE
                findViewById<View>(R.id.include_data_w_f).visibility = View.VISIBLE
                findViewById<View>(R.id.include_plant_warning_param).visibility = View.GONE
                findViewById<View>(R.id.include_data_w_f2).visibility = View.GONE
            }
        }
        intent.getStringExtra("plant_input_type")?.let {
            mInputtype = it
            if(mInputtype == "4" || mInputtype == "0"){
                if(bHasSensor == "1"){
                    findViewById<TextView>(R.id.tv_look_over_plant_info).text = "语录征集令"
                } else {
                    findViewById<TextView>(R.id.tv_look_over_plant_info).text = "来自花儿的一封信"
                }
            } else if(mInputtype!!.equals("3")){
                findViewById<TextView>(R.id.tv_look_over_plant_info).text = "去看看我的花"
                //隐藏温度湿度光照报警参数调整部分
                findViewById<View>(R.id.include_plant_warning_param).visibility = View.GONE
                findViewById<View>(R.id.include_data_w_f2).visibility = View.GONE
                findViewById<TextView>(R.id.tv_more_history_data).visibility = View.INVISIBLE
            }else if(mInputtype!!.equals("5")){
                //隐藏相关组件
                //隐藏温度湿度光照报警参数调整部分
                findViewById<View>(R.id.include_plant_warning_param).visibility = View.GONE
                findViewById<View>(R.id.include_data_w_f2).visibility = View.GONE
                findViewById<View>(R.id.include_data_calendar).visibility = View.GONE
                findViewById<View>(R.id.include_data_add_group).visibility = View.GONE
                findViewById<View>(R.id.include_data_look_over_plant_info).visibility = View.GONE
            }


        }
        intent.getStringExtra("user_id")?.let {
            mUserId = it
        }
        intent.getStringExtra("user_name")?.let {
            mUserName = it
        }
        intent.getStringExtra("plant_id")?.let {
            mSensorId = it
            plantID = it
        }

        intent.getStringExtra("plant_name")?.let {
            findViewById<TextView>(R.id.tv_plant_name).text = it
        }
        mPlantIcon = intent.getStringExtra("plant_icon")

        mPlantIcon?.let {
            val img_path = GlobalValues.URL_GET_PATH+mPlantIcon+"&width=500&height=500"
            Glide.with(this).load(img_path).into(findViewById<ImageView>(R.id.iv_plant_image))
        }

        intent.getStringExtra("plant_t")?.let {
            findViewById<TextView>(R.id.tv_T_value).text = it+"°C"
        }
        intent.getStringExtra("plant_m")?.let {
            findViewById<TextView>(R.id.tv_M_value).text = it+"%"
        }
        intent.getStringExtra("plant_l")?.let {
            findViewById<TextView>(R.id.tv_L_value).text = it+"lx"
        }
        intent.getStringExtra("plant_f")?.let {
            if(it.length > 0 && it != "-1"){
                findViewById<TextView>(R.id.tv_F_value).text = it+"us/cm"
                mCurValue_f = it.toInt()
                Log.i(TAG,"initDataIntent: cur value f = "+mCurValue_f)
                fertilizerOKOrWarning(mCurValue_f)
            } else {
                findViewById<TextView>(R.id.tv_F_value).text = "-- us/cm"
            }
        }
        intent.getStringExtra("water_cycle")?.let {
            findViewById<TextView>(R.id.tv_water_cycle_value).text = it
            findViewById<TextView>(R.id.tv_water_cycle_value2).text = it
        }
        intent.getStringExtra("fertilizer_cycle")?.let {
            findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text = it
            findViewById<TextView>(R.id.tv_fertilizer_cycle_value2).text = it
        }
        //plant_warning_t = 1 偏低 plant_warning_t = 2 偏高
        intent.getStringExtra("plant_warning_t")?.let {
            if(it == "0" || it.length <= 0){
                showTMLOK(TYPE_T)
            } else {
                showTMLWarning(TYPE_T,it.toInt())
            }
        }
        //plant_warning_m = 1 偏低 plant_warning_m = 2 偏高
        intent.getStringExtra("plant_warning_m")?.let {
            if(it == "0"){
                showTMLOK(TYPE_M)
            } else {
                showTMLWarning(TYPE_M,it.toInt())
            }
        }
        //plant_warning_l = 1 偏低 plant_warning_l = 2 偏高
        intent.getStringExtra("plant_warning_l")?.let {
            if(it == "0"){
                showTMLOK(TYPE_L)
            } else {
                showTMLWarning(TYPE_L,it.toInt())
            }
        }

        //温度
        intent.getStringExtra("t1")?.let {
            t1 = it
        }
        intent.getStringExtra("t2")?.let {
            t2 = it
        }
        //湿度
        intent.getStringExtra("m1")?.let {
            m1 = it
        }
        intent.getStringExtra("m2")?.let {
            m2 = it
        }
        intent.getStringExtra("m3")?.let {
            m3 = it
        }
        intent.getStringExtra("m4")?.let {
            m4 = it
        }
        //光照
        intent.getStringExtra("l1")?.let {
            l1 = it
        }
        intent.getStringExtra("l2")?.let {
            l2 = it
        }
        intent.getStringExtra("l3")?.let {
            l3 = it
        }
        intent.getStringExtra("l4")?.let {
            l4 = it
        }
    }

}
