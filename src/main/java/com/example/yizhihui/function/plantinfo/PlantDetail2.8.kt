package com.example.yizhihui.function.plantinfo

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.Response
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import java.net.URLEncoder

class PlantDetail2: ToolBarActivity(),
    NumberPicker.OnValueChangeListener,
    NumberPicker.OnScrollListener, NumberPicker.Formatter,
    CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {

    private val TAG = this::class.java.simpleName

    companion object {
        private var list = ArrayList<String>()
    }

    private var mCircleType = 0 // 按键点击类型 1：浇水，2：施肥
    private lateinit var cv: View
    private lateinit var dlgWait: Dialog
    private var mCurCircleValue = 0 // 当前选中的浇水/施肥周期数
    private var mSensorId: String? = null
    private var mCurDay = 0

    private val dayTipInfo: Array<String> = arrayOf("今天没有植物贴士~", "今天是养护日，你可以给花草做养护和清洁", "环境有些炎热，土壤干得快，应多关注土壤湿度")
    private val planTipInfo = arrayOf(resources.getString(R.string.plan_string0), resources.getString(R.string.plan_string1), resources.getString(R.string.plan_string2), resources.getString(R.string.plan_string3))


    private val yValsDayT = ArrayList<Entry>()
    private val yValsDayL = ArrayList<Entry>()
    private val yValsDayM = ArrayList<Entry>()
    private val yValsDayL_bak = ArrayList<Entry>()

    private val yValsDayWords = ArrayList<DataWordsContent>()
    class DataWordsContent() {
        var content = ""
    }

    private fun initMonthCalenderData(year: Int, month: Int, resultMsg: String) {
        if (resultMsg.isEmpty() || resultMsg.length > 37) {
            Log.w(TAG, "the length of string is wrong.")
            return
        }

        val startPos = 0
        val lastPos = resultMsg.length - 6
        val resultString = resultMsg.substring(startPos, lastPos)
        val charList = resultString.toList()
        val map = HashMap<String, Calendar>()
        charList.forEachIndexed { index, it ->
            when (it.toString()) {
                "1" -> {
                    val calendar4 = getSchemeCalendar(year, month, index + 1, 0xFF64B9FA.toInt(), dayTipInfo[0])
                    map[calendar4.toString()] = calendar4
                }

                "2" -> {
                    val calendar5 = getSchemeCalendar(year, month, index + 1, 0xFF41E3C6.toInt(), dayTipInfo[1])
                    map[calendar5.toString()] = calendar5
                }

                "3" -> {
                    val calendar6 = getSchemeCalendar(year, month, index + 1, 0xFFF17706.toInt(), dayTipInfo[2])
                    map[calendar6.toString()] = calendar6
                }

                else -> {
                }
            }
        }
        findViewById<CalendarView>(R.id.calendarView).setSchemeDate(map)

        var num = GlobalValues.todayNumber.toInt()
        var currentDayResultMsg = resultMsg.substring(num - 1, num)
        if(mCurDay.toString()== "1"){
            showPlanTip2(charList[0].toString())
        }else{
            showPlanTip2(currentDayResultMsg)
        }
    }

    private fun showPlanTip2(todayresultsign: String) {
        when (todayresultsign) {
            "0" -> findViewById<TextView>(R.id.tv_show_today_info).text = planTipInfo[0]
            "1" -> findViewById<TextView>(R.id.tv_show_today_info).text = planTipInfo[1]
            "2" -> findViewById<TextView>(R.id.tv_show_today_info).text = planTipInfo[2]
            "3" -> findViewById<TextView>(R.id.tv_show_today_info).text = planTipInfo[3]
            else -> {
                findViewById<TextView>(R.id.tv_show_today_info).text = planTipInfo[0]
            }
        }
    }

    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        calendar.scheme = text
        return calendar
    }

    private fun showSelectDialog() {
        dlgWait = Dialog(context, R.style.BottomDialog)
        cv = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_count, null)
        dlgWait.setContentView(cv)

        val tv_bottom_cancel = cv.findViewById<TextView>(R.id.tv_bottom_cancel)
        val tv_bottom_ok = cv.findViewById<TextView>(R.id.tv_bottom_ok)
        val np_1 = cv.findViewById<NumberPicker>(R.id.np_1)

        tv_bottom_cancel.setOnClickListener(this)
        tv_bottom_ok.setOnClickListener(this)


        var curSelectValue = 0
        if (mCircleType == 1) {
            val waterCircleValue = findViewById<TextView>(R.id.tv_water_cycle_value).text.toString().toInt()
            curSelectValue = waterCircleValue
        } else if (mCircleType == 2) {
            val fertilizerCircleValue = findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text.toString().toInt()
            curSelectValue = fertilizerCircleValue
        }
        initNP(np_1, curSelectValue)
        var mDialogWindow = cv.layoutParams as ViewGroup.MarginLayoutParams
        mDialogWindow.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1F)
        mDialogWindow.bottomMargin = ConvertUtils.dp2px(1F)
        cv.layoutParams = mDialogWindow

        dlgWait.setCanceledOnTouchOutside(false)
        dlgWait.window.setGravity(Gravity.BOTTOM)
        dlgWait.show()
    }

    private fun hideSelectDialog() {
        dlgWait.dismiss()
    }

    private fun initNP(np: NumberPicker, curValue: Int) {
        np.setFormatter(this)

        np.setOnValueChangedListener(this)
        np.setOnScrollListener(this)
        np.maxValue = 180
        np.minValue = 0
        np.value = curValue
        mCurCircleValue = curValue
        np.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        np.wrapSelectorWheel = true
        //设置分割线颜色
        setDividerColor(np)
    }

    override fun format(value: Int): String {
        val tmp = value
        return "" + tmp
    }

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        mCurCircleValue = newVal
    }

    private fun setPickerMargin(picker: NumberPicker) {
        val layoutParams = picker.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, 0, 100, 0)
        layoutParams.marginStart = 0
        layoutParams.marginEnd = 100
    }

    private fun setDividerColor(numberPicker: NumberPicker) { //设置点击的那个分割线的颜色
        try { //找到 NumberPicker的 mSelectionDivider 字段
            val selectionDivider = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
            if (selectionDivider != null) { //设置 flag 值避免 IllegalAccessException 异常
                selectionDivider.isAccessible = true
                //设置 mSelectionDivider 字段值为自定义颜色的 drawable
                selectionDivider[numberPicker] = ColorDrawable(resources.getColor(R.color.huaJiang2))
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }


    private fun setNumberPickerDivider(numberPicker: NumberPicker) {
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {//找到mSelectionDividerWidth字段
            if (pf.name == "mSelectionDividerWidth") {//设置可以操作改字段
                pf.isAccessible = true
                try {
                    pf[numberPicker] = 100//改为自定义的宽度
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                break
            }
        }
    }

    private fun getHistoryRecord(type: String) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body("operationCode=GetHistoryRecord" +
                        "&userId=" + setUserId() +
                        "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8") +
                        "&sensorId=" + URLEncoder.encode(mSensorId,"UTF-8") +
                        "&type=" + URLEncoder.encode(type,"UTF-8"))
                .response { request, response, result ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, context!!)
                } else {
                    // 判断返回值
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    when (retVal) {
                        "1" -> {
                            parseTLM(response, type)
                        }
                        else -> {
                            // 错误提示
                            GlobalValues.handleErrMsg(
                                retVal,
                                Thread.currentThread().stackTrace[2].methodName + ":" + Json(
                                    String(response.data)
                                ).obj().getString("errMsg"),
                                context!!
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    private fun parseTLM(response: Response, type: String) {
        try {
            Log.i(TAG, "response.data.size = ${response.data.size}")
            var resultMsg = Json(String(response.data)).obj().getString("resultMsg")
            var jObj = Json(resultMsg).obj()
            val temperature = jObj.getString("temperature")
            val light = jObj.getString("light")
            val moisture = jObj.getString("moisture")
            val talk = jObj.optString("talk")

            val t2: JSONArray? = JSON.parseArray(temperature)
            val t3: JSONArray? = JSON.parseArray(light)
            val t4: JSONArray? = JSON.parseArray(moisture)
            val t5: JSONArray? = JSON.parseArray(talk)

            if (t2 == null || t3 == null || t4 == null || t5 == null) {
                return
            }
            if ((t2.size == 0 && t3.size == 0 && t4.size == 0) && t5.size == 0) {
                findViewById<LinearLayout>(R.id.line_show_time).visibility = 4
                findViewById<LinearLayout>(R.id.line_show_flag).visibility = 4
                findViewById<LinearLayout>(R.id.line_flower_say).visibility = 4
                findViewById<LineChart>(R.id.lineChart2).setNoDataText("没有数据可用")
                findViewById<LineChart>(R.id.lineChart2).invalidate()

                return
            }

            clearAndInvalidateChartData()
            copyTLMData2other(type)
            setTextLableTime()
            for (i in t2.indices) {
                val time = Json(t2[i].toString()).obj().getString("time").toInt()
                yValsDayT[time] = Entry(i.toFloat(), chooseNum(Json(t2[i].toString()).obj().getString("data").toFloat(), -10F, 50F), "0")
                yValsDayM[time] = Entry(i.toFloat(), chooseNum(Json(t4[i].toString()).obj().getString("data").toFloat(), 0F, 100F), "0")
                // 校正光照值
                val orgLightValue = chooseNum(Json(t3[i].toString()).obj().getString("data").toFloat(), 0F, 100000F)
                yValsDayL_bak[time] = Entry(i.toFloat(), orgLightValue, "0")
                // 转换光照值
                val lightLux = changeLightValue(orgLightValue)
                yValsDayL[time] = Entry(i.toFloat(), lightLux, "0")
                // 把返回数组 的数据保存下来

                var content = Json(t5[i].toString()).obj().getString("data")
                yValsDayWords[time].content = GlobalValues.htmlToString3(content)
            }
            Log.i(TAG, "type=${type}, t2.size = ${t2.size}")
            setupLineChartData()
        }
        catch (e: Exception) {
            Log.e(TAG, "parseTLM: ${e.message}")
        }
    }
}
