package com.example.yizhihui.function.plantinfo

import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.widget.NumberPicker
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.HomeFragment
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.activity_plant_detail2.*
import java.net.URLEncoder

// Sends the growth settings to the server, reacts to chart selection and
// touch, and shows the temperature, moisture, light and fertilizer warnings.
class PlantDetail2 : ToolBarActivity(),
    NumberPicker.OnValueChangeListener,
    NumberPicker.OnScrollListener,
    NumberPicker.Formatter,
    CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener {
    private lateinit var TAG: String

    private var xLeft = 0f
    private var xRight = 0f
    private var piece = 0f
    private var mSeasonType = 0

    private var mInputtype = ""

    private var APP_SERVER = 0

    private var bHasSensor = ""

    private var plantID: String? = null
    private lateinit var  TYPE_T : String
    private lateinit var TYPE_M : String
    private lateinit var TYPE_L : String
    private lateinit var TYPE_F : String
    private lateinit var T: Array<String>
    private lateinit var M: Array<String>
    private lateinit var L: Array<String>
    private lateinit var F: Array<String>
    private val yValsDayT = ArrayList<Entry>()
    private val yValsDayM = ArrayList<Entry>()
    private val yValsDayL_bak = ArrayList<Entry>()
    private val yValsDayWords = ArrayList<DataWordsContent>()
    private var mLastHighlight: Highlight? = null
    private var selectedIndex = 0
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

    //保存当前的季节温度和温湿度、光照数据
    private var curSeasonT1: String? = null
    private var curSeasonT2: String? = null
    private var curSeasonM: String? = null
    private var curSeasonL: String? = null
    private var mCurValue_f = 0

    companion object

    private fun setGrowData() {
        try {
            try {
                Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=ModifyTLMParam&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                            + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                            + "&sensorId=" + URLEncoder.encode(plantID, "UTF-8")
                            + "&tLowValue=" + URLEncoder.encode(t1, "UTF-8")
                            + "&tHighValue=" + URLEncoder.encode(t2, "UTF-8")
                            + "&lSpringValue=" + URLEncoder.encode(l1, "UTF-8")
                            + "&lSummerValue=" + URLEncoder.encode(l2, "UTF-8")
                            + "&lAutumnValue=" + URLEncoder.encode(l3, "UTF-8")
                            + "&lWinterValue=" + URLEncoder.encode(l4, "UTF-8")
                            + "&mSpringValue=" + URLEncoder.encode(m1, "UTF-8")
                            + "&mSummerValue=" + URLEncoder.encode(m2, "UTF-8")
                            + "&mAutumnValue=" + URLEncoder.encode(m3, "UTF-8")
                            + "&mWinterValue=" + URLEncoder.encode(m4, "UTF-8")
                    ) .response { request, response, result ->
                        if (response.statusCode!=200) {
                            GlobalValues.showResponseMsg(response, this);
                            return@response
                        }
                        val bodyText = String(response.data)
                        var retVal: String = Json(bodyText).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                setCurWarningValue()
                                setMsgToActivity4()
                            }
                            else -> {
                                val errMsg =  Json(bodyText).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(
                                    retVal,
                                    Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,
                                    this
                                )
                            }
                        }
                    }
            } catch (ex: java.lang.Exception) {
                ex.message
            }
        } finally {
        }
    }

    private fun setCurWarningValue() {
        curSeasonT1 = t1
        curSeasonT2 = t2
        when (mSeasonType) {
            0 -> {
                curSeasonM = m1
                curSeasonL = l1
            }
            1 -> {
                curSeasonM = m2
                curSeasonL = l2
            }
            2 -> {
                curSeasonM = m3
                curSeasonL = l3
            }
            3 -> {
                curSeasonM = m4
                curSeasonL = l4
            }
        }
    }

    private fun setMsgToActivity4() {
        ToastShow.showToastDlg("生长数据设置成功", this);
        val msg = Message()
        msg.what = 4
        msg.arg1 = this@PlantDetail2.plantID!!.toInt()
        intent.putExtra("define_t1", t1)
        intent.putExtra("define_t2", t2)
        intent.putExtra("define_l1", l1)
        intent.putExtra("define_l2", l2)
        intent.putExtra("define_l3", l3)
        intent.putExtra("define_l4", l4)
        intent.putExtra("define_m1", m1)
        intent.putExtra("define_m2", m2)
        intent.putExtra("define_m3", m3)
        intent.putExtra("define_m4", m4)
        msg.data = intent.extras
        val mHomeMsgHandler = HomeFragment.mHomeMsgHandler
        mHomeMsgHandler?.sendMessage(msg)
        if (bHasSensor == "1")
        sendRequestToServer(APP_SERVER) }

    private fun disableFocus(){
        et_t_low.clearFocus()
        et_t_low.isFocusableInTouchMode = false
        et_t_low.isFocusable = false
        et_t_high.clearFocus()
        et_t_high.isFocusableInTouchMode = false
        et_t_high.isFocusable = false
        et_m_value.clearFocus()
        et_m_value.isFocusableInTouchMode = false
        et_m_value.isFocusable = false
        et_l_value.clearFocus()
        et_l_value.isFocusableInTouchMode = false
        et_l_value.isFocusable = false
    }

    private fun initLineChartListener() {
        lineChart2.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e == null) return
                selectedIndex = e.x.toInt()
                if (selectedIndex < 0 || selectedIndex > 71)selectedIndex = 0
                if (h!=null)mLastHighlight = h
                setTextAndWarning(selectedIndex)
            }

            override fun onNothingSelected() {
            }
        })

        lineChart2.onChartGestureListener = object : OnChartGestureListener {
            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {}
            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {}
            override fun onChartLongPressed(me: MotionEvent?) { Log.d(TAG, "onChartLongPressed") }
            override fun onChartDoubleTapped(me: MotionEvent?) { Log.d(TAG, "onChartDoubleTapped") }
            override fun onChartSingleTapped(me: MotionEvent?) { Log.d(TAG, "onChartSingleTapped")}
            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) { Log.d(TAG, "onChartFling") }
            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) { Log.d(TAG, "onChartScale") }
            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
                var x = if (me != null) me.x else 0f
                if (me != null) {
                    if (me.x < xLeft) x = xLeft
                    if (me.x > xRight) x = xRight
                }
                selectedIndex = ((x - xLeft) / piece).toInt()

                if (selectedIndex < 0 || selectedIndex > 71)
                    selectedIndex = if (selectedIndex < 0) 0 else 71

                val h = Highlight(selectedIndex.toFloat(), yValsDayT[selectedIndex].y, 0)
                if (mLastHighlight !=null) {
                    mLastHighlight = h
                    lineChart2.highlightValue(h, true)
                }
                setTextAndWarning(selectedIndex)
            }
        }
        lineChart2.invalidate()
    }

    private fun setTextAndWarning(i: Int) {
        val i_t = yValsDayT[i].y
        val i_m = yValsDayM[i].y
        val i_l = yValsDayL_bak[i].y
        tv_T_value.text = "$i_t"+"°C"
        tv_M_value.text = "$i_m"+"%"
        tv_L_value.text = "$i_l"+"lx"
        tv_flower_say_content.text = yValsDayWords[i].content
        if (mInputtype == "3") {
            tv_t_tip.text = "温度"
            tv_m_tip.text = "湿度"
            tv_l_tip.text = "光照"
            tv_f_tip.text = "肥力"
        } else if (mInputtype == "5") {
        } else
            setTMLWarning(i_t, i_m, i_l)
    }

    private fun setTMLWarning(t: Float, m: Float, l: Float) {
        try {
            if (t > curSeasonT2!!.toFloat()) {
                showTMLWarning(TYPE_T, 1)
            } else if (t < curSeasonT1!!.toFloat()) {
                showTMLWarning(TYPE_T, 2)
            } else {
                showTMLOK(TYPE_T)
            }
            if (m < curSeasonM!!.toFloat()) {
                showTMLWarning(TYPE_M, 0)
            } else {
                showTMLOK(TYPE_M)
            }
            if (l > curSeasonL!!.toFloat()) {
                showTMLWarning(TYPE_L, 0)
            } else {
                showTMLOK(TYPE_L)
            }
            fertilizerOKOrWarning(mCurValue_f)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showTMLWarning(type: String, flag:Int) {
        if (type == TYPE_T) {
            if (flag == 1) {
                tv_t_tip.text = T[1]
            } else if (flag == 2) {
                tv_t_tip.text = T[2]
            }
            tv_t_tip.setTextColor(resources.getColor(R.color.warning))
        } else if (type == TYPE_M) {
            tv_m_tip.text = M[1]
            tv_m_tip.setTextColor(resources.getColor(R.color.warning))
        } else if (type == TYPE_L) {
            tv_l_tip.text = L[1]
            tv_l_tip.setTextColor(resources.getColor(R.color.warning))
        } else if (type == TYPE_F) {
            if (flag == 1) {
                tv_f_tip.text = F[1]
            } else if (flag == 2) {
                tv_f_tip.text = F[2]
            }
            tv_f_tip.setTextColor(resources.getColor(R.color.warning))
        }
    }

    private fun showTMLOK(type: String) {
        if (type == TYPE_T) {
            tv_t_tip.text = T[0]
            tv_t_tip.setTextColor(resources.getColor(R.color.notWarning))
        } else if (type == TYPE_M) {
            tv_m_tip.text = M[0]
            tv_m_tip.setTextColor(resources.getColor(R.color.notWarning))
        } else if (type == TYPE_L) {
            tv_l_tip.text = L[0]
            tv_l_tip.setTextColor(resources.getColor(R.color.notWarning))
        } else if (type == TYPE_F) {
            tv_f_tip.text = F[0]
            tv_f_tip.setTextColor(resources.getColor(R.color.notWarning))
        }
    }
}
