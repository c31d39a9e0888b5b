package com.example.yizhihui.function.plantinfo

import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.MyMarkerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.haibin.calendarview.CalendarView

class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener,
    NumberPicker.Formatter, CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {
    data class DataClassTML(
        var index: Int,
        var low: String,
        var high: String,
        var mVal: String,
        var lVal: String
    )
    data class DataWordsContent(var index: Int,var content:String) // 解析的文字描述

    private lateinit var dataSetL:LineDataSet
    private lateinit var dataSetM:LineDataSet
    private lateinit var dataSetT:LineDataSet

    private lateinit var mLastHighlight: Highlight // chart上一次获取焦点的点的位置
    private var piece = 0f
    private var xLeft = 0f
    private var xMiddle = 0f
    private var xRight = 0f
    companion object{
        private var list = ArrayList<String>()
    }

    private val yValsDayT = ArrayList<Entry>()
    private val yValsDayM = ArrayList<Entry>()
    private val yValsDayL = ArrayList<Entry>()
    private val yValsDayL_bak = ArrayList<Entry>() // 用以存放光线原始数据
    private val yValsDayWords = ArrayList<DataWordsContent>()// 用以存放解析的文字描述数据

    private val timeHourAndMinute = ArrayList<String>()

    private var selectedIndex = 0


    private fun setTextLableTime() {
        val tmpStrHour = ArrayList<String>()
        var i = 24
        var j = 0
        while (i >= 0){
            tmpStrHour.add(GlobalValues.getCurTime(i))
            i -= 4
        }
        j = 72
        while (j >= 0){
            if (j!=71){ // 跳过下标71
                val tmp = GlobalValues.getCurHourMinute(j * 20)
                timeHourAndMinute.add(tmp)
                j--
            }else{
                j--
            }
        }
        if (tmpStrHour.size >= 7){
            findViewById<TextView>(R.id.tv_t1).text = tmpStrHour[0]
            findViewById<TextView>(R.id.tv_t2).text = tmpStrHour[1]
            findViewById<TextView>(R.id.tv_t3).text = tmpStrHour[2]
            findViewById<TextView>(R.id.tv_t4).text = tmpStrHour[3]
            findViewById<TextView>(R.id.tv_t5).text = tmpStrHour[4]
            findViewById<TextView>(R.id.tv_t6).text = tmpStrHour[5]
            findViewById<TextView>(R.id.tv_t7).text = tmpStrHour[6]

        }
        // 显示时间、标记和花语三个区域
        findViewById<LinearLayout>(R.id.line_show_time).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_show_flag).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_flower_say).visibility = View.VISIBLE
    }

    private fun setLineDataSet(dataSet: LineDataSet,color:Int){
        dataSet.color = color
        dataSet.setCircleColor(color)
        dataSet.lineWidth = 2f
        dataSet.circleRadius = 1f
        dataSet.setDrawCircleHole(false) // 设置画实心点
        dataSet.setDrawCircles(false) // 设置不画点

        dataSet.setDrawFilled(false) // 设置不填充折线下方区域
        // 设置选中线条的颜色及宽度，以及指示器的显示
        dataSet.highlightLineWidth = 2f
        dataSet.highLightColor = resources.getColor(R.color.huaJiang3)
        dataSet.setDrawHighlightIndicators(false)   // 设置不画出Highlight
        dataSet.setDrawVerticalHighlightIndicator(true) // 画选中线
        dataSet.enableDashedHighlightLine(10f, 10f, 0f) // 设置虚线样式
        dataSet.setDrawValues(false) // 设置不画出线上的值Entry
    }

    private fun setupLineChartData(){

        dataSetT = LineDataSet(yValsDayT, "")
        dataSetM = LineDataSet(yValsDayM, "")
        dataSetL = LineDataSet(yValsDayL, "")

        // 设置数据样式
        setLineDataSet(dataSetT, resources.getColor(R.color.chart_t2))
        setLineDataSet(dataSetM, resources.getColor(R.color.chart_m))
        setLineDataSet(dataSetL, resources.getColor(R.color.chart_l))

        setDataSetsToChart(dataSetT, dataSetM, dataSetL)

        // 获取lineChart的长度
        getLineChartSize()
        setHighlight(71f) // 初始化时选中线停留在最后一个冗余点位
    }

    private fun getLineChartSize(){
        val contentRect =  findViewById<LineChart>(R.id.lineChart2).contentRect // 获取linechart的图表内容边界区域
        xMiddle = (contentRect.right - contentRect.left)/2    // lineChart图表区域宽度的一半
        xLeft = contentRect.left     // lineChart 图表区域的左端点
        xRight = contentRect.right   // lineChart 图表区域的右端点
        piece = (xRight - xLeft +1)/72     // 计算两个点之间的间隔
    }

    // 一次性显示所有图表
    private fun setDataSetsToChart(dataSetT: LineDataSet, dataSetM: LineDataSet, dataSetL: LineDataSet) {
        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(dataSetT)
        dataSets.add(dataSetM)
        dataSets.add(dataSetL)


        val data = LineData(dataSets)
        findViewById<LineChart>(R.id.lineChart2).data = data
        findViewById<LineChart>(R.id.lineChart2).description.isEnabled = false

        findViewById<LineChart>(R.id.lineChart2).setPinchZoom(false)    // 不允许双指同时缩放XY轴
        findViewById<LineChart>(R.id.lineChart2).setScaleEnabled(false)   // 设置不允许缩放
        findViewById<LineChart>(R.id.lineChart2).isDoubleTapToZoomEnabled = false    // 不允许双击放大

        findViewById<LineChart>(R.id.lineChart2).xAxis.setDrawLabels(false)
        findViewById<LineChart>(R.id.lineChart2).xAxis.setDrawGridLines(false)
        findViewById<LineChart>(R.id.lineChart2).xAxis.position = XAxis.XAxisPosition.BOTTOM
        findViewById<LineChart>(R.id.lineChart2).axisLeft.setDrawAxisLine(false)        // 去掉值轴线
        findViewById<LineChart>(R.id.lineChart2).axisRight.setDrawAxisLine(false)       // 去掉右侧值轴竖线
        findViewById<LineChart>(R.id.lineChart2).axisLeft.setDrawLabels(false)
        findViewById<LineChart>(R.id.lineChart2).axisRight.setDrawLabels(false)

        findViewById<LineChart>(R.id.lineChart2).setVisibleXRange(0f, 71f)// 设置最大显示的点
        findViewById<LineChart>(R.id.lineChart2).legend.isEnabled = false       // 隐藏底侧标签
        // 创建一个自定义的MarkerView对象
        val mv = MyMarkerView(this, R.layout.content_marker_view,timeHourAndMinute,findViewById<LineChart>(R.id.lineChart2))
        findViewById<LineChart>(R.id.lineChart2).marker = mv
    }


    private fun setHighlight(index: Float) {
        selectedIndex = index.toInt()
        mLastHighlight = Highlight(index, yValsDayT[selectedIndex].y, 0)
        findViewById<LineChart>(R.id.lineChart2).highlightValue(mLastHighlight, true)
    }

    private fun copyTLMData2other(type:String){
        val subLength = if (type == "0") 72 else 30
        for (i in 0 until subLength){
            yValsDayT.add(Entry(i.toFloat(), 0f,"0"))
            yValsDayM.add(Entry(i.toFloat(), 0f,"0"))
            yValsDayL.add(Entry(i.toFloat(), 0f,"0"))
            yValsDayL_bak.add(Entry(i.toFloat(), 0f,"0"))
            yValsDayWords.add(DataWordsContent(i,""))
        }
    }


    private fun clearAndInvalidateChartData() {
        yValsDayT.clear()
        yValsDayM.clear()
        yValsDayL.clear()
        yValsDayL_bak.clear()
        yValsDayWords.clear()
        findViewById<LineChart>(R.id.lineChart2).invalidate()
    }

    private fun changeLightValue(show: Float): Float{   // 将0-100000的数值压缩到0-100之间进行显示
        var value:Float
        when(show.toDouble()) {
            in 0.0..100.0 -> {
                value = (show * 20/ 100)
            }
            in 100.0..1000.0 -> {
                value = (20 + show * 20/ 1000)
            }
            in 1000.0..5000.0 -> {
                value = (40 + show * 20 / 5000)
            }
            in 5000.0..20000.0 -> {
                value = (60 + show * 20 / 20000)
            }
            in 20000.0..100000.0 -> {
                value = (80 + show * 20 / 100000)
            }
            else -> value = 0f
        }
        return value
    }

    private fun chooseNum(obj: Float, min: Float, max: Float): Float{    // 判断值是否超过限定的值
        var value = 0f
        when{
            obj < min || obj > max -> {
                when {
                    obj > max -> value = max
                    obj < min -> value = min
                }
            }else -> {
            value = obj
        }
        }
        return value
    }


    override fun format(value: Int): String {
        return ""
    }

    override fun onScrollStateChange(view: NumberPicker, scrollState: Int) {

    }

    private fun readFlowerSayContent() {
    }

}
