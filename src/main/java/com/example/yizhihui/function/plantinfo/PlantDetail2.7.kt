package com.example.yizhihui.function.plantinfo

import android.os.Message
import android.support.v4.content.ContextCompat
import android.util.Log
import android.widget.NumberPicker
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.HomeFragment
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.activity_plant_detail2.*

class PlantDetail2 : ToolBarActivity(), CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener,
    NumberPicker.OnValueChangeListener,
    NumberPicker.OnScrollListener,
    NumberPicker.Formatter{

    private val TAG = PlantDetail2::class.java.simpleName
    private var plantID = ""

    private var mSeasonType :Int =0
    private var mCurCircleValue :Int = 0
    private var mCurYear=1900
    private var mCurMonth=1
    private var mCircleType=-1

    companion object

    private fun clickAutumn() {
        mSeasonType = 2
        setTML(2)
        tv_spring.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
        tv_summer.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        tv_autumn.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
        tv_winter.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

        tv_spring.setTextColor(ContextCompat.getColor(this,R.color.huaJiang3))
        tv_summer.setTextColor(ContextCompat.getColor(this,R.color.huaJiang3))
        tv_autumn.setTextColor(ContextCompat.getColor(this,R.color.white))
        tv_winter.setTextColor(ContextCompat.getColor(this,R.color.huaJiang3))
    }

    private fun clickWinter() {
        mSeasonType = 3
        setTML(3)
        tv_spring.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
        tv_summer.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        tv_autumn.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        tv_winter.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)

        tv_spring.setTextColor(ContextCompat.getColor(this,R.color.huaJiang3))
        tv_summer.setTextColor(ContextCompat.getColor(this,R.color.huaJiang3))
        tv_autumn.setTextColor(ContextCompat.getColor(this,R.color.huaJiang3))
        tv_winter.setTextColor(ContextCompat.getColor(this,R.color.white))
    }

    private fun setCircle() {

        hideSelectDialog()

        if(mCircleType==1){
            setWaterCycle()
        }else if(mCircleType==2){
            setFertilizerCycle()
        }else{
            ToastShow.showToastDlg("周期类型不正确", getContext())
        }
    }


    private fun setWaterCycle() : Unit
    {
        try {
            val sb: StringBuilder = StringBuilder()
            sb.append("operationCode=SetWaterCycle")
            sb.append("&userId=").append(java.net.URLEncoder.encode(GlobalValues.userLoginId, "UTF-8"))
            sb.append("&userToken=").append(java.net.URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"))
            sb.append("&plantId=").append(java.net.URLEncoder.encode(plantID, "UTF-8"))
            sb.append("&bAddCyclePlan=1")
            sb.append("&waterCycleValue=").append(java.net.URLEncoder.encode(mCurCircleValue.toString(), "UTF-8"))

            val param_str = sb.toString()


            val mobile_url = GlobalValues.URL_PATH
            Fuel.post(mobile_url).body(param_str).response{ request, response, result: Result<ByteArray,FuelError> ->
                if(response.statusCode!=200){
                    GlobalValues.showResponseMsg(response, this)
                }
                else {
                    val res_json = String(response.data)
                    val json_res = Json(res_json)
                    val retVal = json_res.obj().getString("retVal")
                    when(retVal)
                    {
                        "1"
                        ->{
                            setMsgToActivity()
                        }
                        else ->  GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":"+json_res.obj().getString("errMsg"), this)
                    }
                }
            }
        }
        catch (e: Exception){
            e.message
        }

    }

    private fun setFertilizerCycle() : Unit
    {
        try {
            val sb: StringBuilder = StringBuilder()
            sb.append("operationCode=SetFertilizerCycle")
            sb.append("&userId=").append(java.net.URLEncoder.encode(GlobalValues.userLoginId, "UTF-8"))
            sb.append("&userToken=").append(java.net.URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"))
            sb.append("&plantId=").append(java.net.URLEncoder.encode(plantID, "UTF-8"))
            sb.append("&bAddCyclePlan=1")
            sb.append("&fertilizerCycleValue=").append(java.net.URLEncoder.encode(mCurCircleValue.toString(), "UTF-8"))

            val param_str = sb.toString()


            val mobile_url = GlobalValues.URL_PATH
            Fuel.post(mobile_url).body(param_str).response{ request, response, result: Result<ByteArray,FuelError> ->
                if(response.statusCode!=200){
                    GlobalValues.showResponseMsg(response, this)
                }
                else {
                    val res_json = String(response.data)
                    val json_res = Json(res_json)
                    val retVal = json_res.obj().getString("retVal")
                    when(retVal)
                    {
                        "1"
                        ->{
                            setMsgToActivity()
                        }
                        else ->  GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":"+json_res.obj().getString("errMsg"), this)
                    }
                }
            }
        }
        catch (e: Exception){
            e.message
        }

    }

    private fun setMsgToActivity()
    {

        when(mCircleType){
            1->{
                tv_water_cycle_value.text = mCurCircleValue.toString()
                tv_water_cycle_value2.text = mCurCircleValue.toString()
            }
            2->{
                tv_fertilizer_cycle_value.text =mCurCircleValue.toString()
                tv_fertilizer_cycle_value2.text = mCurCircleValue.toString()
            }
            else->{
                tv_water_cycle_value.text =mCurCircleValue.toString()
                tv_fertilizer_cycle_value.text =mCurCircleValue.toString()
                tv_water_cycle_value2.text = mCurCircleValue.toString()
                tv_fertilizer_cycle_value2.text = mCurCircleValue.toString()
            }
        }

        // Tell the home screen about the changed cycle values of this plant
        val msg= Message()
        msg.what=3
        msg.arg1=plantID.toInt()
        var intent = getIntent()
        intent.putExtra("water_value", tv_water_cycle_value.text.toString())
        intent.putExtra("fertilizer_value", tv_fertilizer_cycle_value.text.toString())
        intent.putExtra("cycle_warning", "1")


        msg.data = intent.extras

        HomeFragment.mHomeMsgHandler?.sendMessage(msg)

        var curYearMonthDay2 = GlobalValues.getCurYearMonthDay2()
        Log.i(TAG, "CurYearMonthDay = "+curYearMonthDay2+" ")
        getMonthlyCalendar(curYearMonthDay2)


    }


    private fun getMonthlyCalendar(date :String) : Unit
    {

        try {
            val sb = StringBuilder()
            sb.append("operationCode=GetPlantMonthlyCalendar")
            sb.append("&userId=").append(java.net.URLEncoder.encode(GlobalValues.userLoginId, "UTF-8"))
            sb.append("&userToken=").append(java.net.URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"))
            sb.append("&plantId=").append(java.net.URLEncoder.encode(plantID, "UTF-8"))
            sb.append("&date=").append(java.net.URLEncoder.encode(date, "UTF-8"))


            val param_str = sb.toString()

            val mobile_url = GlobalValues.URL_PATH
            Fuel.post(mobile_url).body(param_str).response{ request, response, result: Result<ByteArray,FuelError> ->
                if(response.statusCode!=200){
                    GlobalValues.showResponseMsg(response, this)
                }
                else {
                    val res_json = String(response.data)
                    val json_res = Json(res_json)
                    val retVal = json_res.obj().getString("retVal")
                    when(retVal)
                    {
                        "1"
                        ->{
                            val resultMsg = String(response.data)
                            val resultMsg2 = Json(resultMsg)
                            val resultMsg3 = resultMsg2.obj().getString("resultMsg")
                            Log.i(TAG, "resultMsg = " + resultMsg3)

                            initMonthCalenderData(mCurYear, mCurMonth, resultMsg3)
                        }
                        else ->  GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":"+json_res.obj().getString("errMsg"), this)
                    }
                }
            }
        }
        catch (e: Exception) {
            e.message
        }


    }


}
