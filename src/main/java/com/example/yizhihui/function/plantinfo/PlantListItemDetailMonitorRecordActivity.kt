/*
 * Shows a sensor's history as three line charts, temperature on lineChart2, light on lineChart1
 * and moisture on lineChart3, in either a 24-hour view of 72 slots or a 30-day view of 30 slots.
 * The switch picks the view, and GlobalValues.bSwitchHistoryRecord remembers it. Control runs from
 * onCreate through initData to getHistoryRecord, which posts a form request. A successful reply
 * goes to parseTLM, which empties the four shared ...DayOrMonth lists, refills them with zero
 * entries, overwrites the slots the reply covers, rebuilds the charts and writes the axis labels
 * into TextViews. The chart setup methods read the global flag rather than their argument, so the
 * flag must be set before each request, as switchNotice does.
 */
package com.example.yizhihui.function.plantinfo

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View

import com.alibaba.fastjson.JSON
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.Response
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.ChartTouchListener

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_plant_list_item_detail_monitor_record.*

class PlantListItemDetailMonitorRecordActivity : ToolBarActivity() {
    private val TAG = "HistoryMonitorRecord"

    private val type_t = 1
    private val type_l = 2
    private val type_m = 3
    
    private val typeHourOfDay = 24
    private val typeDayOfMonth = 30

    // Values sent as the request's type parameter; parseTLM and copyTLMData2other also compare
    // against the literals "0" and "1" directly, so the two must stay in step.
    private val type24Hours = "0"
    private val type30Days = "1"

    private val yValsL = java.util.ArrayList<Entry>()
    private val yValsT = java.util.ArrayList<Entry>()
    private val yValsT2 = java.util.ArrayList<Entry>()
    private val yValsM = java.util.ArrayList<Entry>()
    // Slot lists shared by the parse and chart methods: each is cleared, refilled to 72 or 30 zero
    // entries and then overwritten by index, and the LineDataSets built in setLineChartT/L/M wrap
    // these lists. yValsT2DayOrMonth holds the daily minimum temperature and is only charted in
    // the 30-day view.
    private val yValsLDayOrMonth = java.util.ArrayList<Entry>()
    private val yValsTDayOrMonth = java.util.ArrayList<Entry>()
    private val yValsT2DayOrMonth = java.util.ArrayList<Entry>()
    private val yValsMDayOrMonth = java.util.ArrayList<Entry>()
    // Sent URL-encoded as sensorId in every request; it keeps its initial value when the starting
    // intent has no sensor_id extra.
    private var sensorID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this content view in place.
        setContentView(R.layout.activity_plant_list_item_detail_monitor_record)
        super.onCreate(savedInstanceState)
        title = "历史曲线图"

        initViewAndEvent()

        initData()
    }

    private fun initViewAndEvent() {
        // Both views route to this activity's onClick, which handles them and then passes the
        // click on to the base class.
        iv_back.setOnClickListener(this)

        switch_notice.setOnClickListener(this)
    }

    private fun onChartGestureEnd(me: MotionEvent,
                                  lastPerformedGesture: ChartTouchListener.ChartGesture) {
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            lineChart2.highlightValues(null)
        }
    }

    private fun initData(){
        // Restores the last chosen view; this is set before initSwitchFontColor registers its
        // listener, so that listener only reacts to later toggles.
        switch_notice.isChecked = GlobalValues.bSwitchHistoryRecord

        val intent = intent
        val temp = intent?.getStringExtra("sensor_id")
        if (temp != null) {
            sensorID = temp
        }

        initSwitchFontColor()

        if (GlobalValues.bSwitchHistoryRecord) {
            getHistoryRecord(type30Days)
        } else {
            getHistoryRecord(type24Hours)
        }
    }

    private fun initSwitchFontColor() {
        with(switch_notice) {
            // Starts with the s_false appearance whatever the current checked state; only later
            // changes swap between s_true and s_false.
            setSwitchTextAppearance(context, R.style.s_false)
            setOnCheckedChangeListener { _, isChecked ->
                //按开关状态切换文字样式
                if (isChecked) {
                    setSwitchTextAppearance(this@PlantListItemDetailMonitorRecordActivity, R.style.s_true)
                } else {
                    setSwitchTextAppearance(this@PlantListItemDetailMonitorRecordActivity, R.style.s_false)
                }
            }
        }
    }

    // Builds the temperature chart on lineChart2 from the shared lists. The type argument is not
    // read; the view mode comes from GlobalValues.bSwitchHistoryRecord, which selects the maximum
    // curve's colour, whether the minimum curve is added, the legend and the visible X span.
    private fun setLineChartT(type: Int) {
        val lineDataSet = LineDataSet(yValsTDayOrMonth, "月均温度最大值曲线")
        val lincDataSet1 = LineDataSet(yValsT2DayOrMonth, "月均温度最小值曲线")

        val lineColor: Int
        if(GlobalValues.bSwitchHistoryRecord) {
            lineColor = resources.getColor(R.color.lineColorHigh)
        }else{
            lineColor = resources.getColor(R.color.lineColor)
        }
        lineDataSet.color = lineColor
        lineDataSet.setCircleColor(lineColor)
        lineDataSet.lineWidth = 1f
        lineDataSet.circleRadius = 1f
        lineDataSet.setDrawCircleHole(false)

        // A text size of 0 keeps per-point values from being drawn on the line.
        lineDataSet.valueTextSize = 0f

        lineDataSet.setDrawFilled(false)

        val red = resources.getColor(R.color.lineColor)

        lincDataSet1.color = red
        lincDataSet1.setCircleColor(red)
        lincDataSet1.lineWidth = 1f
        lincDataSet1.circleRadius = 1f
        lincDataSet1.setDrawCircleHole(false)

        lincDataSet1.valueTextSize = 0f

        lincDataSet1.setDrawFilled(false)

        val dataSets = java.util.ArrayList<ILineDataSet>()
        dataSets.add(lineDataSet)
        // The minimum curve only gets data in the 30-day view, so the 24-hour view shows a single
        // temperature line.
        if(GlobalValues.bSwitchHistoryRecord) {
            dataSets.add(lincDataSet1)
        }

        val data = LineData(dataSets)
        lineChart2.data = data

        lineChart2.description.isEnabled = true

        val legend = lineChart2.legend
        legend.isEnabled = false

        lineChart2.setPinchZoom(false)
        lineChart2.setScaleEnabled(false)
        lineChart2.setDoubleTapToZoomEnabled(false)

        // The chart draws no X labels; the date or time labels come from the TextViews filled in
        // setupTLMStartDate.
        lineChart2.xAxis.setDrawLabels(false)

        //X轴网格线
        lineChart2.xAxis.enableGridDashedLine(5f, 5f, 0f)
        //Y轴网格
        lineChart2.axisRight.enableGridDashedLine(5f, 5f, 0f)
        lineChart2.axisLeft.enableGridDashedLine(5f, 5f, 0f)

        //X轴数值及显示情况
        val xAxis = lineChart2.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        lineChart2.setVisibleYRange(-10f, 60f, YAxis.AxisDependency.LEFT)

        // 13 forced labels over the fixed -10 to 50 range give a step of 60 / 12 = 5 degrees,
        // matching the -10 to 50 clamp applied in parseTLM.
        lineChart2.axisLeft.setLabelCount(13, true)
        lineChart2.axisRight.setLabelCount(13, true)
        lineChart2.axisLeft.mAxisMinimum = -10f
        lineChart2.axisRight.mAxisMinimum = -10f
        lineChart2.axisLeft.mAxisMaximum = 50f
        lineChart2.axisRight.mAxisMaximum = 50f

        lineChart2.axisLeft.setDrawLabels(true)
        lineChart2.axisRight.setDrawLabels(true)

        lineChart2.description.text = "温度"
        lineChart2.description.textColor = Color.BLUE
        if(GlobalValues.bSwitchHistoryRecord) {
            lineChart2.xAxis.setLabelCount(11)
            // 29 is the last index of the 30 daily slots; the 24-hour branch uses 71, the last of
            // the 72 slots.
            lineChart2.setVisibleXRange(0f, 29f)
            lineChart2.legend.isEnabled = true
            lineChart2.legend.setWordWrapEnabled(true)
            lineChart2.legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        }else {
            lineChart2.xAxis.setLabelCount(13, true)
            lineChart2.setVisibleXRange(0f, 71f)
        }
    }

    // Builds the light chart on lineChart1 the same way, with one line and no fixed maximum; the
    // axis starts at zero and values were already clamped to 0 to 100000 in parseTLM. The type
    // argument is not read.
    private fun setLineChartL(type: Int) {
        val lineDataSet = LineDataSet(yValsLDayOrMonth, "DataSet 3")
        val lineColor = resources.getColor(R.color.lineColor)
        lineDataSet.color = lineColor
        lineDataSet.setCircleColor(lineColor)
        lineDataSet.lineWidth = 1f
        lineDataSet.circleRadius = 1f
        lineDataSet.setDrawCircleHole(false)

        lineDataSet.valueTextSize = 0f

        lineDataSet.setDrawFilled(false)

        val dataSets = java.util.ArrayList<ILineDataSet>()
        dataSets.add(lineDataSet)

        val data = LineData(dataSets)
        lineChart1.data = data

        lineChart1.description.isEnabled = true

        val legend = lineChart1.legend
        legend.isEnabled = false

        lineChart1.setPinchZoom(false)
        lineChart1.setScaleEnabled(false)
        lineChart1.setDoubleTapToZoomEnabled(false)

        lineChart1.xAxis.setDrawLabels(false)

        //X轴网格线
        lineChart1.xAxis.enableGridDashedLine(5f, 5f, 0f)
        //Y轴网格
        lineChart1.axisRight.enableGridDashedLine(5f, 5f, 0f)
        lineChart1.axisLeft.enableGridDashedLine(5f, 5f, 0f)

        //X轴数值及显示情况
        val xAxis = lineChart1.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        lineChart1.setDragEnabled(true)
        lineChart1.axisLeft.setStartAtZero(true)
        lineChart1.axisRight.setStartAtZero(true)
        // Ten forced labels are spread over whatever maximum the chart computes from the data.
        lineChart1.axisLeft.setLabelCount(10,true)
        lineChart1.axisRight.setLabelCount(10,true)

        lineChart1.description.text = "光照"
        lineChart1.description.textColor = Color.BLUE
        if(GlobalValues.bSwitchHistoryRecord) {
            lineChart1.xAxis.setLabelCount(11)
            lineChart1.setVisibleXRange(0f, 29f)
        }else {
            lineChart1.xAxis.setLabelCount(13, true)
            lineChart1.setVisibleXRange(0f, 71f)
        }
    }

    // Builds the moisture chart on lineChart3 with a fixed 0 to 100 axis; the type argument is not
    // read.
    private fun setLineChartM(type: Int) {
        val lineDataSet = LineDataSet(yValsMDayOrMonth, "DataSet 4")
        val lineColor = resources.getColor(R.color.lineColor)
        lineDataSet.color = lineColor
        lineDataSet.setCircleColor(lineColor)
        lineDataSet.lineWidth = 1f
        lineDataSet.circleRadius = 1f
        lineDataSet.setDrawCircleHole(false)

        lineDataSet.valueTextSize = 0f

        lineDataSet.setDrawFilled(false)

        val dataSets = java.util.ArrayList<ILineDataSet>()
        dataSets.add(lineDataSet)

        val data = LineData(dataSets)
        lineChart3.data = data

        lineChart3.description.isEnabled = true

        val legend = lineChart3.legend
        legend.isEnabled = false

        lineChart3.setPinchZoom(false)
        lineChart3.setScaleEnabled(false)
        lineChart3.setDoubleTapToZoomEnabled(false)

        lineChart3.xAxis.setDrawLabels(false)

        //X轴网格线
        lineChart3.xAxis.enableGridDashedLine(5f, 5f, 0f)
        //Y轴网格
        lineChart3.axisRight.enableGridDashedLine(5f, 5f, 0f)
        lineChart3.axisLeft.enableGridDashedLine(5f, 5f, 0f)

        //X轴数值及显示情况
        val xAxis = lineChart3.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        lineChart3.axisLeft.setStartAtZero(true)
        lineChart3.axisRight.setStartAtZero(true)
        lineChart3.setVisibleYRange(0f, 100f, YAxis.AxisDependency.LEFT)
        // 11 forced labels over 0 to 100 give steps of 10, matching the 0 to 100 clamp in
        // parseTLM.
        lineChart3.axisLeft.setLabelCount(11, true)
        lineChart3.axisRight.setLabelCount(11, true)
        lineChart3.axisLeft.mAxisMinimum = 0f
        lineChart3.axisRight.mAxisMinimum = 0f
        lineChart3.axisLeft.mAxisMaximum = 100f
        lineChart3.axisRight.mAxisMaximum = 100f

        lineChart3.axisLeft.setDrawLabels(true)
        lineChart3.axisRight.setDrawLabels(true)

        lineChart3.description.text = "湿度"
        lineChart3.description.textColor = Color.BLUE
        if(GlobalValues.bSwitchHistoryRecord) {
            lineChart3.xAxis.setLabelCount(11)
            lineChart3.setVisibleXRange(0f, 29f)
        }else {
            lineChart3.xAxis.setLabelCount(13, true)
            lineChart3.setVisibleXRange(0f, 71f)
        }
    }

    // Handles the back arrow and the view switch; every click, including these two, is then also
    // passed to the base class.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.switch_notice -> {
                switchNotice()
            }
            else -> {
            }
        }
        super.onClick(v)
    }


    // Runs after the switch has already toggled, so isChecked is the new state. The flag is stored
    // before the request because the chart setup methods read the flag, not the type argument; it
    // also stays in GlobalValues for the next time this screen opens.
    private fun switchNotice() {
        var type = type24Hours
        if (switch_notice.isChecked) {
            switch_notice.isChecked = true
            GlobalValues.bSwitchHistoryRecord = true
            type = type30Days
        } else {
            switch_notice.isChecked = false
            GlobalValues.bSwitchHistoryRecord = false
        }
        getHistoryRecord(type)
    }

    // Rebuilds all three charts from the shared lists; the argument is the light array's length
    // and is only logged.
    private fun setupLineChartData(type: Int) {
        Log.i(TAG, "setupLineChartData(), type = " + type)
        setLineChartT(type)
        setLineChartL(type)
        setLineChartM(type)
    }

    // Posts a form-encoded GetHistoryRecord request with the login id, token, sensor id and view
    // type, each URL-encoded as UTF-8. A non-200 status is reported through showResponseMsg; a
    // JSON reply with retVal "1" goes to parseTLM, and any other retVal goes with its errMsg to
    // handleErrMsg.
    private fun getHistoryRecord(type: String) {
        // Fuel runs the response handler later, so this catch only covers building and dispatching
        // the request.
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetHistoryRecord&userId="
                            + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                            + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                            + "&sensorId=" + URLEncoder.encode(sensorID, "UTF-8")
                            + "&type=" + URLEncoder.encode(type, "UTF-8"))
                    .response { _, response, _ ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, context!!)
                            return@response
                        }

                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                parseTLM(response, type)
                            }
                            else -> {
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                // Index 2 of the current thread's stack trace supplies a method
                                // name that prefixes the error message.
                                val tag = Thread.currentThread().stackTrace[2].methodName
                                GlobalValues.handleErrMsg(retVal, "$tag:$errMsg", context!!)
                            }
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }


    // Turns a successful reply into chart slots. resultMsg is itself a JSON string holding the
    // temperature, light and moisture arrays. If all three are empty it returns before clearing,
    // so the charts keep their previous data; otherwise it clears, refills with zeros, writes each
    // reply item into its slot, redraws the charts and sets the axis labels.
    private fun parseTLM(response: Response, type: String) {
        val len = response.data.size
        Log.i(TAG, "response.data.size = " + len)
        val resultMsg = Json(String(response.data)).obj().getString("resultMsg")
        val responseObj = Json(resultMsg).obj()
        val tempStr = responseObj.getString("temperature")
        val lightStr = responseObj.getString("light")
        val soilStr = responseObj.getString("moisture")
        val t2 = JSON.parseArray(tempStr)
        val l = JSON.parseArray(lightStr)
        val m = JSON.parseArray(soilStr)
        if(t2.size == 0 && l.size == 0 && m.size == 0) {
            return
        }
        clearAndInvalidateChartData()

        copyTLMData2other(type)

        // Position j holds getCurYearMonthDay(29 - j): slot 0 gets getCurYearMonthDay(29) and slot
        // 29 gets getCurYearMonthDay(0). These strings are matched against each item's time in the
        // 30-day view.
        val mTimeList = mutableListOf<String>()
        for (i in 29 downTo 0) {
            mTimeList.add(GlobalValues.getCurYearMonthDay(i - 0))
        }

        // Only the temperature array's length drives the loop; light and moisture are read at the
        // same position i, so they must have at least as many items, and with no temperature items
        // every slot stays at zero.
        for(i in 0 until t2.size) {
            if (type == type24Hours) {
                val t2Time = Json(t2[i].toString()).obj()
                val t2TimeStr = t2Time.getString("time")
                // In the 24-hour view time is the slot number itself, so it must parse to an
                // integer from 0 to 71, the range prefilled by copyTLMData2other.
                val tIndex = t2TimeStr.toInt()

                val t2Data = Json(t2[i].toString()).obj()
                val tt = t2Data.getString("data")
                val t = tt.toFloat()

                // Out-of-range readings are pinned to the axis limits: 63.5 becomes 50 and -15
                // becomes -10.
                val ff = chooseNum(t, -10f, 50f)
                yValsTDayOrMonth[tIndex] = Entry(tIndex.toFloat(), ff, "0")

                val lData = Json(l[i].toString()).obj()
                val lll = lData.getString("data")
                val ll = lll.toFloat()
                val lf = chooseNum(ll, 0f, 100000f)
                yValsLDayOrMonth[tIndex] = Entry(tIndex.toFloat(), lf, "0")

                val mData = Json(m[i].toString()).obj()
                val mmm = mData.getString("data")
                val mm = mmm.toFloat()
                val mf = chooseNum(mm, 0f, 100f)
                yValsMDayOrMonth[tIndex] = Entry(tIndex.toFloat(), mf, "0")
            }else{//月均
                val time = Json(t2[i].toString()).obj().getString("time")

                // In the 30-day view data is the day's maximum temperature and data2 its minimum.
                val tMax = Json(t2[i].toString()).obj().getString("data")
                val tMin = Json(t2[i].toString()).obj().getString("data2")
                val tMax1 = tMax.toFloat()
                val tMin1 = tMin.toFloat()
                val tmax = chooseNum(tMax1, -10f, 50f)
                val tmin = chooseNum(tMin1, -10f, 50f)

                val light = l[i].toString()
                val lll = Json(light).obj().getString("data")
                val lll1 = lll.toFloat()
                val ll = chooseNum(lll1, 0f, 100000f)

                val moistureStr = m[i].toString()
                val mooistureStr = Json(moistureStr).obj().getString("data")
                val mooisture = mooistureStr.toFloat()
                val moisture = chooseNum(mooisture, 0f, 100f)

                // The item is written to the slot whose date string equals its time; an item with
                // no matching date is skipped, and days without an item stay at zero.
                for(j in 0 until mTimeList.size){
                    if(mTimeList[j] == time){
                        yValsTDayOrMonth[j] = Entry(j.toFloat(), tmax, "0")
                        yValsT2DayOrMonth[j] = Entry(j.toFloat(), tmin, "0")
                        yValsLDayOrMonth[j] = Entry(j.toFloat(), ll, "0")
                        yValsMDayOrMonth[j] = Entry(j.toFloat(), moisture, "0")
                    }
                }
            }
        }

        Log.i(TAG, "type=$type, t2.size = ${t2.size}")
        setupLineChartData(l.size)

        // The 30-day labels start from the date of slot 0 and are left unchanged when the
        // temperature array is empty; the 24-hour labels start from the server's startdate in
        // yyyy/MM/dd HH:mm:ss form.
        if(type == "1"){
            if(t2.isNotEmpty()) {
                setupTLMStartDate(GlobalValues.getCurYearMonthDay(29), type)
            }
        }else{
            val startdate = responseObj.getString("startdate")
            setupTLMStartDate(startdate, type)
        }
    }

    // Prefills every shared list with zero entries at x = 0 to n - 1, where n is 72 for type "0"
    // and 30 otherwise, so parseTLM can overwrite slots by index. It must run right after
    // clearAndInvalidateChartData; without the clear the lists would grow past n and the slot
    // indexes would point at old entries.
    private fun copyTLMData2other(type: String) {
        val mmm = if(type == "0"){
            72
        }else{
            30
        }

        for(i in 0 until mmm) {
            yValsLDayOrMonth.add(Entry(i.toFloat(), 0f, "0"))
            yValsTDayOrMonth.add(Entry(i.toFloat(), 0f, "0"))
            yValsT2DayOrMonth.add(Entry(i.toFloat(), 0f, "0"))
            yValsMDayOrMonth.add(Entry(i.toFloat(), 0f, "0"))
        }
    }

    //设置起始时间
    private fun setupTLMStartDate(startDatetime: String?, type: String) {
        // Writes five evenly placed axis labels, starting from startDatetime, into the matching
        // TextViews under all three charts.
        val datetime: java.util.Date = if(type == "1") {
            SimpleDateFormat("yyyy-MM-dd").parse(startDatetime)
        }else{
            SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(startDatetime)
        }

        // Date.getYear counts from 1900 and getMonth is already zero-based, which is what
        // Calendar.set expects.
        val year = datetime.year + 1900
        val month = datetime.month
        val day = datetime.date
        val hourOfDay = datetime.hours
        val minute = datetime.minutes

        // Fields from the parsed Date are reapplied in the Asia/Shanghai zone, while the
        // SimpleDateFormat instances below format in the device's default zone.
        val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        if(type == "1") {
            c.set(year, month, day)
            c.add(Calendar.DATE, 0)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val timeStr = sdf.format(c.time)
            tv_t_left.text = timeStr
            tv_l_left.text = timeStr
            tv_m_left.text = timeStr
            // Steps of 7, 7, 7 and 8 days put the labels at start + 0, 7, 14, 21 and 29 days, so
            // the right label is the date of slot 29.
            c.add(Calendar.DATE, 7)
            val sdf1 = SimpleDateFormat("MM-dd")
            val timeStr1 = sdf1.format(c.time)
            tv_t_center_left.text = timeStr1
            tv_l_center_left.text = timeStr1
            tv_m_center_left.text = timeStr1
            c.add(Calendar.DATE, 7)
            val sdf2 = SimpleDateFormat("MM-dd")
            val timeStr2 = sdf2.format(c.time)
            tv_t_center.text = timeStr2
            tv_l_center.text = timeStr2
            tv_m_center.text = timeStr2
            c.add(Calendar.DATE, 7)
            val sdf3 = SimpleDateFormat("MM-dd")
            val timeStr3 = sdf3.format(c.time)
            tv_t_center_right.text = timeStr3
            tv_l_center_right.text = timeStr3
            tv_m_center_right.text = timeStr3
            c.add(Calendar.DATE, 8)
            val sdf4 = SimpleDateFormat("yyyy-MM-dd")
            val timeStr4 = sdf4.format(c.time)
            tv_t_right.text = timeStr4
            tv_l_right.text = timeStr4
            tv_m_right.text = timeStr4
        }else {
            c.set(year, month, day, hourOfDay, minute)

            c.add(Calendar.HOUR, 0)
            val sdf = SimpleDateFormat("HH:mm")
            val timeStr = sdf.format(c.time)
            tv_t_left.text = timeStr
            tv_l_left.text = timeStr
            tv_m_left.text = timeStr
            // Steps of 6 hours put the labels at start + 0, 6, 12, 18 and 24 hours across the 72
            // slots, so the left and right labels show the same clock time.
            c.add(Calendar.HOUR, 6)
            val sdf1 = SimpleDateFormat("HH:mm")
            val timeStr1 = sdf1.format(c.time)
            tv_t_center_left.text = timeStr1
            tv_l_center_left.text = timeStr1
            tv_m_center_left.text = timeStr1
            c.add(Calendar.HOUR, 6)
            val sdf2 = SimpleDateFormat("HH:mm")
            val timeStr2 = sdf2.format(c.time)
            tv_t_center.text = timeStr2
            tv_l_center.text = timeStr2
            tv_m_center.text = timeStr2
            c.add(Calendar.HOUR, 6)
            val sdf3 = SimpleDateFormat("HH:mm")
            val timeStr3 = sdf3.format(c.time)
            tv_t_center_right.text = timeStr3
            tv_l_center_right.text = timeStr3
            tv_m_center_right.text = timeStr3
            c.add(Calendar.HOUR, 6)
            val sdf4 = SimpleDateFormat("HH:mm")
            val timeStr4 = sdf4.format(c.time)
            tv_t_right.text = timeStr4
            tv_l_right.text = timeStr4
            tv_m_right.text = timeStr4
        }
    }

    // Empties the shared slot lists before copyTLMData2other refills them, and asks each chart to
    // redraw.
    private fun clearAndInvalidateChartData() {
        yValsTDayOrMonth.clear()
        yValsT2DayOrMonth.clear()
        yValsLDayOrMonth.clear()
        yValsMDayOrMonth.clear()

        lineChart1.invalidate()
        lineChart2.invalidate()
        lineChart3.invalidate()
    }

    // Clamps ff into min..max: with min 0 and max 100, 120 gives 100, -3 gives 0 and 42 stays 42.
    private fun chooseNum(ff: Float, min: Float, max: Float): Float{
        val f = if(ff < min || ff > max) {
            if (ff < min) {
                min
            } else if (ff > max) {
                max
            } else {
                0f
            }
        }else{
            ff
        }
        return f
    }

    companion object
}
