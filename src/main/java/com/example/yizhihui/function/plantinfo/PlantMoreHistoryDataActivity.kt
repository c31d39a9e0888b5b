/*
 * Shows a sensor's daily history on two line charts, one with the two temperature series and one
 * with light, moisture and fertilizer, switchable between a 7-day and a 30-day window. One request
 * at start fetches the data. parseData then resets 30 zero-filled day slots in allLMTData, copies
 * clamped server values into the slots whose time matches, builds the label list given to the
 * marker views, and builds the chart data sets. Switching tabs only re-slices those same 30 slots
 * (the last 7 for the short window) and sends no new request. Dragging on either chart turns the
 * touch x into a day index, using geometry measured on lineChartT, and moves that chart's
 * highlight.
 */
package com.example.yizhihui.function.plantinfo

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.bean.HistoryData30DaysBean
import com.example.yizhihui.bean.HistoryDataTMLBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.Get30DaysHistoryDataParam
import com.example.yizhihui.utils.MyMarkerView2
import com.example.yizhihui.utils.MyMarkerView3
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_plant_more_history_data.*

/*
    历史数据界面
 */

class PlantMoreHistoryDataActivity : ToolBarActivity() {

    private val TAG = "MoreHistoryData"
    // Sent as the request type in getData; nothing shown here changes it from 1.
    private var mCurType: Int = 1//1:7天 2:30天
    // Display window: "1" shows 7 points (x 0..6) and "2" shows 30 (x 0..29); every range check
    // and slice below branches on it.
    private var mCurDaysType: String = "1" //1:7天 2:30天

    // Zero-valued entries, one per day slot, refilled by copyTLMData2other; fillInTML uses this
    // list's size to bound its slot loop, and the highlight code reads its y values.
    private val yValsDayT = ArrayList<Entry>()
    private val yValsDayT2 = ArrayList<Entry>()
    private val yValsDayM = ArrayList<Entry>()
    private val yValsDayF = ArrayList<Entry>()
    private val yValsDayL = ArrayList<Entry>()//这里做特殊处理，为了实现温湿度图和光电肥图标示线同步
    private val yValsDayL_bak = ArrayList<Entry>()
    // Left and right pixel edges of lineChartT's content area and the width of one day column; set
    // by getLineChartSize and used by both charts' drag handlers.
    private var xLeft = 0f
    private var xMiddle = 0f
    private var xRight = 0f
    private var piece = 0f

    // Day index currently highlighted on each chart, kept within 0..6 or 0..29 by the listeners.
    private var selectedIndexT = 0
    private var selectedIndexLM = 0

    // One label record per visible day, rebuilt by setTextLableTime and handed to both marker
    // views.
    private val timeMonthAndDay = ArrayList<HistoryDataTMLBean>()
    // Last highlight placed on each chart; lateinit, first assigned by setHighlight once data is
    // loaded, or by a tap.
    private lateinit var mLastHighlightT:Highlight

    private lateinit var mLastHighlightLM:Highlight

    // Taken from the sensor_id intent extra; used in the request and in the report address.
    private lateinit var sensorID:String
    // Thirty day slots, oldest first, holding values as strings; slot 29 is the newest, and the
    // 7-day view reads slots 23..29.
    private val allLMTData = ArrayList<HistoryDataTMLBean>()

    // Rebuilt on each setupLineChartData call; dataSetT and dataSetL are added first to their
    // charts, so they are data set index 0, which the Highlight objects target.
    private lateinit var dataSetT:LineDataSet
    private lateinit var dataSetT2:LineDataSet
    private lateinit var dataSetL:LineDataSet
    private lateinit var dataSetM:LineDataSet
    private lateinit var dataSetF:LineDataSet

    private val test_str="{\"temperature\":[{\"time\":\"2020-09-30\",\"data2\":\"23.4\",\"data\":\"40.9\"},{\"time\":\"2020-10-16\",\"data2\":\"21.5\",\"data\":\"22.3\"},{\"time\":\"2020-10-19\",\"data2\":\"21\",\"data\":\"26.8\"},{\"time\":\"2020-10-20\",\"data2\":\"19.3\",\"data\":\"33.1\"},{\"time\":\"2020-10-21\",\"data2\":\"8.6\",\"data\":\"24.3\"},{\"time\":\"2020-10-22\",\"data2\":\"20.3\",\"data\":\"26.9\"},{\"time\":\"2020-10-23\",\"data2\":\"17.2\",\"data\":\"31.1\"},{\"time\":\"2020-10-24\",\"data2\":\"17.6\",\"data\":\"30.2\"},{\"time\":\"2020-10-25\",\"data2\":\"19.2\",\"data\":\"31.2\"},{\"time\":\"2020-10-26\",\"data2\":\"21.3\",\"data\":\"30.6\"},{\"time\":\"2020-10-27\",\"data2\":\"21.6\",\"data\":\"31.6\"},{\"time\":\"2020-10-28\",\"data2\":\"21.9\",\"data\":\"25\"},{\"time\":\"2020-10-29\",\"data2\":\"22.1\",\"data\":\"25.9\"}],\"light\":[{\"data\":\"15635\",\"time\":\"2020-09-30\"},{\"data\":\"1102\",\"time\":\"2020-10-16\"},{\"data\":\"628\",\"time\":\"2020-10-19\"},{\"data\":\"15110\",\"time\":\"2020-10-20\"},{\"data\":\"1702\",\"time\":\"2020-10-21\"},{\"data\":\"15909\",\"time\":\"2020-10-22\"},{\"data\":\"31926\",\"time\":\"2020-10-23\"},{\"data\":\"31926\",\"time\":\"2020-10-24\"},{\"data\":\"31503\",\"time\":\"2020-10-25\"},{\"data\":\"27392\",\"time\":\"2020-10-26\"},{\"data\":\"21605\",\"time\":\"2020-10-27\"},{\"data\":\"3298\",\"time\":\"2020-10-28\"},{\"data\":\"3543\",\"time\":\"2020-10-29\"}],\"moisture\":[{\"data\":\"10\",\"time\":\"2020-09-30\"},{\"data\":\"13\",\"time\":\"2020-10-16\"},{\"data\":\"12\",\"time\":\"2020-10-19\"},{\"data\":\"11\",\"time\":\"2020-10-20\"},{\"data\":\"12\",\"time\":\"2020-10-21\"},{\"data\":\"90\",\"time\":\"2020-10-22\"},{\"data\":\"90\",\"time\":\"2020-10-23\"},{\"data\":\"91\",\"time\":\"2020-10-24\"},{\"data\":\"91\",\"time\":\"2020-10-25\"},{\"data\":\"92\",\"time\":\"2020-10-26\"},{\"data\":\"93\",\"time\":\"2020-10-27\"},{\"data\":\"93\",\"time\":\"2020-10-28\"},{\"data\":\"93\",\"time\":\"2020-10-29\"}],\"fertilizer\":[{\"data\":\"60\",\"time\":\"2020-09-30\"},{\"data\":\"100\",\"time\":\"2020-10-16\"},{\"data\":\"300\",\"time\":\"2020-10-19\"},{\"data\":\"\",\"time\":\"2020-10-20\"},{\"data\":\"1000\",\"time\":\"2020-10-21\"},{\"data\":\"2000\",\"time\":\"2020-10-22\"},{\"data\":\"3000\",\"time\":\"2020-10-23\"},{\"data\":\"4000\",\"time\":\"2020-10-24\"},{\"data\":\"5000\",\"time\":\"2020-10-25\"},{\"data\":\"6000\",\"time\":\"2020-10-26\"},{\"data\":\"7000\",\"time\":\"2020-10-27\"},{\"data\":\"8000\",\"time\":\"2020-10-28\"},{\"data\":\"9000\",\"time\":\"2020-10-29\"}]}"

    // The layout is set before super.onCreate, so the views already exist when ToolBarActivity's
    // onCreate runs; listeners are installed before initData starts the request.
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_more_history_data)
        super.onCreate(savedInstanceState)
        setTitle("数据报告")
        initViewAndEvent()
        initData()
    }

    // Routes the two tabs and the report button through this activity's onClick, and installs both
    // charts' listeners before any data exists.
    private fun initViewAndEvent() {
        tv_7days.setOnClickListener(this)
        tv_30days.setOnClickListener(this)
        tv_create_report.setOnClickListener(this)
        initLineChartTListener()
        initLineChartLMListener()
    }

    private fun initLineChartTListener() {
        lineChartT.setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onNothingSelected() {
            }

            // Handles a tap on a point: an x outside the current window falls back to 0, not to
            // the nearest end as in the drag handler.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
               if(e==null) return
                selectedIndexT = e.x.toInt()
                if (mCurDaysType == "1"){
                    if (selectedIndexT < 0 || selectedIndexT > 6) {
                        selectedIndexT = 0
                    }
                }else{
                    if (selectedIndexT < 0 || selectedIndexT > 29) {
                        selectedIndexT = 0
                    }
                }
                h?.let {
                    mLastHighlightT = it
                }

            }

        })

        lineChartT.onChartGestureListener = object : OnChartGestureListener {
            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
            }

            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
            }

            override fun onChartLongPressed(me: MotionEvent?) {
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {
            }

            override fun onChartSingleTapped(me: MotionEvent?) {
            }

            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
            }

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
            }

            // Maps the finger's x to a day column. With content from 40 to 740 px and 7 days,
            // piece is 701/7 ≈ 100.1, so a touch at x=400 gives (400-40)/100.1 ≈ 3.6, truncated to
            // day 3.
            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
                var mDetectedX:Float = 0f
                // A null event leaves mDetectedX at 0, which gives index 0 either directly or
                // after the clamp below.
                if (me != null) {
                    mDetectedX = me.x
                    if (me.x < xLeft) {
                        mDetectedX = xLeft
                    }

                    if (me.x > xRight) {
                        mDetectedX = xRight
                    }
                }

                //选中的是第几个点
                selectedIndexT = ((mDetectedX - xLeft) / piece).toInt()
                // Clamps to the nearest end of the window, so dragging past the last point keeps
                // it selected.
                if (mCurDaysType == "1"){
                    if (selectedIndexT < 0 || selectedIndexT > 6) {
                        selectedIndexT = if (selectedIndexT < 0)  0  else 6
                    }
                }else{
                    if (selectedIndexT < 0 || selectedIndexT > 29) {
                        selectedIndexT = if (selectedIndexT < 0)  0  else 29
                    }
                }
                // Data set index 0 here is dataSetT. The y is read from the zero-filled list, and
                // only the vertical highlight line is drawn (see setLineDataSet), so the x decides
                // what shows.
                val h:Highlight = Highlight(selectedIndexT.toFloat(), yValsDayT[selectedIndexT].y,0)
                if (mLastHighlightT != null) {
                    mLastHighlightT = h
                    // Passing true fires onValueSelected, which records this index and highlight
                    // again.
                    lineChartT.highlightValue(h, true)
                }
            }

        }

        lineChartT.invalidate()
    }

    // Mirrors initLineChartTListener for lineChartLM; the pixel geometry it uses is the one
    // measured on lineChartT.
    private fun initLineChartLMListener() {
        lineChartLM.setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onNothingSelected() {
            }

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if(e==null) return
                selectedIndexLM = e.x.toInt()
                if (mCurDaysType == "1"){
                    if (selectedIndexLM < 0 || selectedIndexLM > 6) {
                        selectedIndexLM = 0
                    }
                }else{
                    if (selectedIndexLM < 0 || selectedIndexLM > 29) {
                        selectedIndexLM = 0
                    }
                }
                h?.let {
                    mLastHighlightLM = it
                }
            }

        })

        lineChartLM.onChartGestureListener = object : OnChartGestureListener {
            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
            }

            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
            }

            override fun onChartLongPressed(me: MotionEvent?) {
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {
            }

            override fun onChartSingleTapped(me: MotionEvent?) {
            }

            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
            }

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
            }

            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
                var mDetectedX:Float = 0f
                if (me != null) {
                    mDetectedX = me.x
                    if (me.x < xLeft) {
                        mDetectedX = xLeft
                    }

                    if (me.x > xRight) {
                        mDetectedX = xRight
                    }
                }

                //选中的是第几个点
                selectedIndexLM = ((mDetectedX - xLeft) / piece).toInt()
                if (mCurDaysType == "1"){
                    if (selectedIndexLM < 0 || selectedIndexLM > 6) {
                        selectedIndexLM = if (selectedIndexLM < 0)  0  else 6
                    }
                }else{
                    if (selectedIndexLM < 0 || selectedIndexLM > 29) {
                        selectedIndexLM = if (selectedIndexLM < 0)  0  else 29
                    }
                }


                // Data set index 0 on this chart is dataSetL, the light series, per
                // setDataSetsToChartLM.
                val h:Highlight = Highlight(selectedIndexLM.toFloat(), yValsDayL[selectedIndexLM].y,0)
                if (mLastHighlightLM != null) {
                    mLastHighlightLM = h
                    lineChartLM.highlightValue(h, true)
                }
            }

        }

        lineChartLM.invalidate()
    }


    // sensorID is assigned only when the extra is present, and getData reads it, so callers must
    // pass sensor_id.
    private fun initData() {
        val str = intent.getStringExtra("sensor_id")
        str?.let {
            sensorID = it
        }

        getData()

    }

    // Requests the history once. The response is decoded with Gson and a null result is ignored; a
    // failure only shows the server's message as a toast.
    private fun getData() {
        var param:Get30DaysHistoryDataParam = Get30DaysHistoryDataParam()
        param.sensorId  = sensorID
        param.type = mCurType.toString()

        HttpRequest.httpGet(this,param,object :ResponseCallBack{
            override fun onSuccess(response: String) {
                var gson = Gson()
                var bean = gson.fromJson(response,HistoryData30DaysBean::class.java)
                bean?.let{
                    parseData(it)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                val toast = Toast.makeText(this@PlantMoreHistoryDataActivity,errorMessage, Toast.LENGTH_SHORT)
                toast.show()

            }

        })

    }

    // Order matters: copyTLMData2other must create the slots before fillInTML, which loops over
    // yValsDayT's indices and writes into allLMTData, and both label and chart building read the
    // filled slots.
    private fun parseData(bean:HistoryData30DaysBean) {
        // Empties the entry lists so the refill leaves exactly 30 entries in each.
        clearAndInvalidateChartData()
        copyTLMData2other("1")
        fillInTML(bean)
        setTextLableTime()
        setupLineChartData()

    }

    // Pairs each server record with a day slot by substring match: a slot is filled when the
    // record's time string contains the slot's time string. The same index i reads temperature,
    // moisture, light and fertilizer, so those four arrays must share one day order and be at
    // least as long as temperature.
    private fun fillInTML(bean: HistoryData30DaysBean) {
        try{
            for(i in bean.temperature.indices){// index 对应时间的位置
                for(j in yValsDayT.indices){ // j是每天的坐标位置
                    var tTime = bean.temperature[i].time
                    var lTime = allLMTData[j].time
                    if(tTime.indexOf(lTime)!=-1){
                        // Values are clamped: temperatures to -10..50, moisture to 0..100, light
                        // to 0..100000, fertilizer to 0..9999; a reading of 55 is stored as
                        // "50.0".
                        allLMTData[j].t = chooseNum((bean.temperature[i] as HistoryData30DaysBean.TDataFormat).data.toFloat(),-10f,50f).toString()
                        allLMTData[j].t2 = chooseNum((bean.temperature[i]as HistoryData30DaysBean.TDataFormat).data2.toFloat(),-10f,50f).toString()
                        allLMTData[j].m = chooseNum(bean.moisture[i].data.toFloat(),0f,100f).toString()
                        allLMTData[j].l = chooseNum(bean.light[i].data.toFloat(),0f,100000f).toString()
                        // An empty or "-1" fertilizer value is stored as 0, since toFloat on an
                        // empty string would throw.
                        if((bean.fertilizer[i].data.isNotEmpty())&&(bean.fertilizer[i].data!="-1")) {
                            allLMTData[j].f = chooseNum(bean.fertilizer[i].data.toFloat(),0f,9999f).toString()
                        }else{
                            allLMTData[j].f = chooseNum(0f,0f,9999f).toString()
                        }
                    }
                }
            }
        }catch (e:Exception){
            // Any parse or index error stops filling at that point; slots already written keep
            // their values and the rest stay "0".
            Log.e(TAG, "fillInTML: ${e.printStackTrace()}" )
        }
    }
    // Turns the filled slots into five series for the current window, styles them, attaches them,
    // measures the chart and highlights the newest day.
    private fun setupLineChartData() {
        try {
            val yVal1 = ArrayList<Entry>() //T
            val yVal2 = ArrayList<Entry>() //t2
            val yVal3 = ArrayList<Entry>() //L
            val yVal4 = ArrayList<Entry>() //M
            val yVal5 = ArrayList<Entry>() //F
            if (mCurDaysType == "1") {
                for (i in 0..6) {
                    // The 7-day window shows the last seven of the 30 slots: x 0 reads slot 23 and
                    // x 6 reads slot 29.
                    val index = i+23
                    yVal1.add(Entry(i.toFloat(), allLMTData[index].t.toFloat(), "0"))
                    yVal2.add(Entry(i.toFloat(), allLMTData[index].t2.toFloat(), "0"))
                    // Light and fertilizer both pass through changeLightValue, so they land in the
                    // same 0..100 range as moisture on that chart.
                    yVal3.add(Entry(i.toFloat(), changeLightValue(allLMTData[index].l.toFloat()), "0"))
                    yVal4.add(Entry(i.toFloat(), allLMTData[index].m.toFloat(), "0"))
                    yVal5.add(Entry(i.toFloat(), changeLightValue(allLMTData[index].f.toFloat()), "0"))
                }
                dataSetT = LineDataSet(yVal1, "") //实例化折线图数据集合
                dataSetT2 = LineDataSet(yVal2, "")
                dataSetM = LineDataSet(yVal4, "")
                dataSetL = LineDataSet(yVal3, "")
                dataSetF = LineDataSet(yVal5, "")
            }else{
                for (i in 0..29) {
                    yVal1.add(Entry(i.toFloat(), allLMTData[i].t.toFloat(), "0"))
                    yVal2.add(Entry(i.toFloat(), allLMTData[i].t2.toFloat(), "0"))
                    yVal3.add(Entry(i.toFloat(), changeLightValue(allLMTData[i].l.toFloat()), "0"))
                    yVal4.add(Entry(i.toFloat(), allLMTData[i].m.toFloat(), "0"))
                    yVal5.add(Entry(i.toFloat(), changeLightValue(allLMTData[i].f.toFloat()), "0"))
                }
                dataSetT = LineDataSet(yVal1, "") //实例化折线图数据集合
                dataSetT2 = LineDataSet(yVal2, "")
                dataSetM = LineDataSet(yVal4, "")
                dataSetL = LineDataSet(yVal3, "")
                dataSetF = LineDataSet(yVal5, "")
            }

            setLineDataSet(dataSetT, resources.getColor(R.color.chart_t))
            setLineDataSet(dataSetT2, resources.getColor(R.color.chart_t2))
            setLineDataSet(dataSetM, resources.getColor(R.color.chart_m))
            setLineDataSet(dataSetL, resources.getColor(R.color.chart_l))
            setLineDataSet(dataSetF, resources.getColor(R.color.chart_f))

            setDataSetsToChartT(dataSetT, dataSetT2)
            setDataSetsToChartLM(dataSetL, dataSetM, dataSetF)
            // Measured after the data is attached; the drag handlers depend on these values.
            getLineChartSize()
            // Starts with the newest day selected on both charts.
            if (mCurDaysType == "1") setHighlight(6f) else setHighlight(29f)
        }catch (e:Exception){
            Log.e(TAG, "setupLineChartData: ${e.printStackTrace()}" )
        }
    }


    // Selects the same day on both charts and stores the highlights that later drags replace;
    // index must lie within the zero-filled lists (0..29).
    private fun setHighlight(index:Float) {
        selectedIndexT = index.toInt()
        selectedIndexLM = selectedIndexT

        val h:Highlight = Highlight(index, yValsDayT[selectedIndexT].y,0)
        val h2:Highlight = Highlight(index, yValsDayL[selectedIndexT].y,0)
        mLastHighlightT = h
        mLastHighlightLM = h2
        lineChartT.highlightValue(mLastHighlightT,true)
        lineChartLM.highlightValue(mLastHighlightLM,true)
    }

    // piece is one day's column width: the content width plus one, divided by the number of
    // visible days. Only lineChartT is measured, and both drag handlers use the result.
    private fun getLineChartSize() {
        val rect = lineChartT.contentRect
        xMiddle = (rect.right -rect.left)/2
        xLeft = rect.left
        xRight = rect.right
        val step = if (mCurDaysType == "1") 7 else 30
        piece = ((xRight - xLeft)+1)/step
    }


    // Puts the two temperature series on lineChartT and turns off zooming, axis labels, grid
    // lines, legend and description; the marker view is given timeMonthAndDay.
    private fun setDataSetsToChartT(y:LineDataSet, y2:LineDataSet) {
        val dataSetsT  = ArrayList<ILineDataSet>()
        dataSetsT.add(y)
        dataSetsT.add(y2)
        val dataT = LineData(dataSetsT)
        lineChartT.data = dataT

        lineChartT.description.isEnabled = false
        lineChartT.setPinchZoom(false)
        lineChartT.setScaleEnabled(false)
        lineChartT.setDoubleTapToZoomEnabled(false)
        lineChartT.xAxis.setDrawLabels(false)
        lineChartT.xAxis.setDrawGridLines(false)
        lineChartT.xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChartT.axisLeft.setDrawAxisLine(false)
        lineChartT.axisRight.setDrawAxisLine(false)
        lineChartT.axisLeft.setDrawLabels(false)
        lineChartT.axisRight.setDrawLabels(false)
        if (mCurDaysType == "1")
            lineChartT.setVisibleXRange(0f,6f)//设置一屏显示几天
        else
            lineChartT.setVisibleXRange(0f,29f)//设置一屏显示几天
        val legend:Legend = lineChartT.legend
        legend.isEnabled = false
        //设置高亮线的点击效果
        val mv =
            MyMarkerView2(
                this, R.layout.content_marker_view_t,timeMonthAndDay,
                lineChartT
            )

        lineChartT.setMarkerView(mv)
    }

    // Same chart setup for light, moisture and fertilizer on lineChartLM, with its own marker
    // layout.
    private fun setDataSetsToChartLM(y:LineDataSet, y2:LineDataSet,y3:LineDataSet) {
        val dataSetsLM  = ArrayList<ILineDataSet>()
        dataSetsLM.add(y)
        dataSetsLM.add(y2)
        dataSetsLM.add(y3)
        val dataTLM  = LineData(dataSetsLM)
        lineChartLM.data = dataTLM


        lineChartLM.description.isEnabled = false
        lineChartLM.setPinchZoom(false)
        lineChartLM.setScaleEnabled(false)
        lineChartLM.setDoubleTapToZoomEnabled(false)
        lineChartLM.xAxis.setDrawLabels(false)
        lineChartLM.xAxis.setDrawGridLines(false)
        lineChartLM.xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChartLM.axisLeft.setDrawAxisLine(false)
        lineChartLM.axisRight.setDrawAxisLine(false)
        lineChartLM.axisLeft.setDrawLabels(false)
        lineChartLM.axisRight.setDrawLabels(false)
        if (mCurDaysType == "1")
            lineChartLM.setVisibleXRange(0f,6f)//设置一屏显示几天
        else
            lineChartLM.setVisibleXRange(0f,29f)//设置一屏显示几天
        val legend:Legend = lineChartLM.legend
        legend.isEnabled = false
        //设置高亮线的点击效果
        val mv =
            MyMarkerView3(
                this,
                R.layout.content_marker_view_lm,
                timeMonthAndDay,
                lineChartLM
            )

        lineChartLM.setMarkerView(mv)
    }

    // Gives a series one color for line and circles, hides point circles, fill and value text, and
    // draws only a dashed vertical highlight line.
    private fun setLineDataSet(input: LineDataSet,color:Int) {
        input.color = color
        input.setCircleColor(color)
        input.lineWidth = 2f//线宽
        input.circleRadius = 1f//显示的圆形大小
        input.setDrawCircleHole(false)//圆形中间的空心
        input.setDrawCircles(false)//不显示焦点的小圆点
        input.setDrawFilled(false)//禁用线下面区域
        input.highlightLineWidth = 2f
        input.highLightColor = resources.getColor(R.color.huaJiang3)
        // setDrawHighlightIndicators(false) turns off both highlight lines, so the vertical one is
        // switched back on after it.
        input.setDrawHighlightIndicators(false)
        input.setDrawVerticalHighlightIndicator(true)
        input.enableDashedHighlightLine(10f,10f,0f)

        input.setDrawValues(false)//不在曲线上显示数值
    }


    // Sets the first and last date labels under both charts and rebuilds timeMonthAndDay with one
    // record per visible day. Record i takes its label from getCurMonthDay2(step-1-i), so the last
    // record uses 0, the same argument copyTLMData2other gave slot 29. In the 7-day window, record
    // i copies slot i+23.
    private fun setTextLableTime() {
        try {
            val step = if (mCurDaysType == "1") 7 else 30
            val str1 = GlobalValues.getCurMonthDay2(step-1)
            val str7 = GlobalValues.getCurMonthDay2(0)
            tv_t1.text = str1
            tv_t7.text = str7
            tv_lm1.text = str1
            tv_lm7.text = str7

            timeMonthAndDay.clear()
            for (i in 0..step-1) {
                var strTime = GlobalValues.getCurMonthDay2(step-1 - i)
                var bean = if(mCurDaysType == "1")
                                HistoryDataTMLBean(strTime,allLMTData[i+23].t,allLMTData[i+23].t2,allLMTData[i+23].m,allLMTData[i+23].l,allLMTData[i+23].f)
                           else
                               HistoryDataTMLBean(strTime,allLMTData[i].t,allLMTData[i].t2,allLMTData[i].m,allLMTData[i].l,allLMTData[i].f)
                timeMonthAndDay.add(bean)
            }

            // The time and flag rows are shown only once labels exist.
            line_show_time_t.visibility = View.VISIBLE
            line_show_flag_t.visibility = View.VISIBLE
            line_show_time_lm.visibility = View.VISIBLE
            line_show_flag_lm.visibility = View.VISIBLE
        }catch (e:Exception){
            Log.e(TAG, "setTextLableTime: ${e.printStackTrace()}" )
        }
    }

    // Appends listSize zero entries to each entry list and listSize zero slots to allLMTData: 72
    // for type "0", otherwise 30. Slot i is labelled with getCurMonthDay2(listSize-1-i), so slot 0
    // gets the largest argument and the last slot gets 0.
    private fun copyTLMData2other(type: String) {
        try {
            val listSize = if (type == "0") 72 else 30
            for (i in 0..listSize-1) {
                yValsDayT.add(Entry(i.toFloat(), 0f, "0"))
                yValsDayT2.add(Entry(i.toFloat(), 0f, "0"))
                yValsDayM.add(Entry(i.toFloat(), 0f, "0"))
                yValsDayF.add(Entry(i.toFloat(), 0f, "0"))
                yValsDayL.add(Entry(i.toFloat(), 0f, "0"))
                yValsDayL_bak.add(Entry(i.toFloat(), 0f, "0"))

                var strTime = GlobalValues.getCurMonthDay2(listSize - 1 - i)
                var bean = HistoryDataTMLBean(strTime, "0", "0", "0", "0", "0")
                allLMTData.add(bean)
            }
        }catch (e:Exception){
            Log.i(TAG, "copyTLMData2other: ${e.printStackTrace()}")
        }
    }

    // Empties the zero-filled entry lists before copyTLMData2other refills them, and redraws both
    // charts.
    private fun clearAndInvalidateChartData() {

        yValsDayT.clear()
        yValsDayT2.clear()
        yValsDayM.clear()
        yValsDayF.clear()
        yValsDayL.clear()
        yValsDayL_bak.clear()

        lineChartT.invalidate()
        lineChartLM.invalidate()
    }


    // Runs the base class's click handling first, then routes the tabs and the report button.
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_create_report-> createReport()
            R.id.tv_7days -> click7Days()
            R.id.tv_30days -> click30Days()
        }
    }

    // Builds the report address from GlobalValues.URL_VALUE, the sensor id and the day count (7 or
    // 30), and opens CreatePlantDataReportActivity with it, plus come_from_type "2" and the
    // current "1"/"2" window code.
    private fun createReport() {
        val type =  if (mCurDaysType == "1")  "7" else "30"
        val url:String = GlobalValues.URL_VALUE + "/report.aspx?id=" + sensorID + "&day=" + type
        Log.i(TAG, "createReport: url = $url")

        val intent = Intent(this,CreatePlantDataReportActivity::class.java)
        intent.putExtra("come_from_type","2")
        intent.putExtra("plant_url", url)
        intent.putExtra("day_type", mCurDaysType)
        startActivity(intent)
    }

    // Restyles the tabs (size unit 2 is sp: 20 for the chosen tab, 15 for the other), switches to
    // the 7-day window and rebuilds labels and charts from the slots already loaded, with no new
    // request.
    private fun click7Days() {
        tv_7days.setTextColor(resources.getColor(R.color.black_FF00))
        tv_7days.setTextSize(2, 20f)
        tv_30days.setTextColor(resources.getColor(R.color.black_8000))
        tv_30days.setTextSize(2, 15f)
        line_underline_7days.visibility = View.VISIBLE
        line_underline_30days.visibility = View.INVISIBLE
        mCurDaysType = "1"
        tv_create_report.text = "生成7天数据报告"
        setTextLableTime()
        setupLineChartData()
        refreshLineChart()
    }
    // Same as click7Days for the 30-day window, which reads all 30 slots.
    private fun click30Days() {
        tv_7days.setTextColor(resources.getColor(R.color.black_8000))
        tv_7days.setTextSize(2, 15f)
        tv_30days.setTextColor(resources.getColor(R.color.black_FF00))
        tv_30days.setTextSize(2, 20f)
        line_underline_7days.visibility = View.INVISIBLE
        line_underline_30days.visibility = View.VISIBLE
        mCurDaysType = "2"
        tv_create_report.text = "生成30天数据报告"
        setTextLableTime()
        setupLineChartData()
        refreshLineChart()
    }


    private fun refreshLineChart() {
        lineChartT.invalidate()
        lineChartLM.invalidate()
    }

    // Maps a reading onto 0..100 in five bands of 20, with upper bounds 100, 1000, 5000, 20000 and
    // 100000; each band adds value*20/its upper bound to its base. 15635 falls in the 5000..20000
    // band: 60 + 15635*20/20000 = 75.6. Negative input or input above 100000 gives 0.
    private fun changeLightValue(lux: Float):Float{
        var value:Float = 0f
        if(lux>=0  && lux<= 100) {
            value = lux*20/100
        }else if (lux<=1000 && lux > 100){
            value = 20+lux*20/1000
        }else if (lux<=5000 && lux > 1000){
            value = 40+lux*20/5000
        }else if (lux<=20000 && lux > 5000){
            value = 60+lux*20/20000
        }else if (lux<=100000 && lux > 20000){
            value = 80+lux*20/100000
        }else{
            //其他不合理情况
            value = 0f
        }
        return value
    }

    // Clamps backVal to [min, max]: with -10..50, 55 gives 50 and -12 gives -10; values inside the
    // range come back unchanged.
    private fun chooseNum(backVal:Float,min:Float,max:Float):Float{
        var value:Float = backVal
        if(backVal < min || backVal > max){
            value = if(backVal<min) min else if (backVal>max) max else 0f
        }
        return value
    }

}
