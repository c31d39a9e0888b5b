package com.example.yizhihui.function.plantinfo

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.ToastShow
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

// Members used here but declared in other parts of the class:
//   private fun setGrowData()
//   private fun disableFocus()
//   private fun initLineChartListener()
//   private fun showTMLWarning(type: String, flag: Int)
//   private fun showTMLOK(type: String)
//   private fun getMonthlyCalendar(date: String)
class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener,
    NumberPicker.Formatter, CalendarView.OnCalendarSelectListener,CalendarView.OnYearChangeListener {

    private var mSeasonType: Int = 0
    private var mCurMonth: Int = 0
    private var mCurYear: Int = 0
    private var mYear: Int = 0
    private var mCurDay: Int = 0

    private val TAG: String
    private val TYPE_F : String
    private val VALUE_F_MIN : Int
    private val VALUE_F_MAX : Int
    private val planTipInfo:Array<String>
    private val dayTipInfo:Array<String>

    private fun fertilizerOKOrWarning(valueF: Int) {
        Log.i(TAG,"fertilizerOKOrWarning: cur value f = "+valueF)
        if (valueF > VALUE_F_MAX){
            showTMLWarning(TYPE_F, 1)
        }else if (valueF < VALUE_F_MIN && 0 <= valueF){
            showTMLWarning(TYPE_F, 2)
        }else if (VALUE_F_MIN <= valueF && VALUE_F_MAX >= valueF){
            showTMLOK(TYPE_F)
        }
    }

    private fun initMonthCalender() {
        val calendarView = findViewById<CalendarView>(R.id.calendarView)
        val tv_month_day = findViewById<TextView>(R.id.tv_month_day)
        val tv_lunar = findViewById<TextView>(R.id.tv_lunar)
        val tv_year = findViewById<TextView>(R.id.tv_year)

        tv_month_day.setOnClickListener {
            calendarView.showYearSelectLayout(mYear)
            tv_lunar.visibility = View.GONE
            tv_year.visibility = View.GONE
            tv_month_day.text = mYear.toString()
        }

        findViewById<FrameLayout>(R.id.fl_current).setOnClickListener {
            calendarView.scrollToCurrent()
        }

        calendarView.setOnCalendarSelectListener(this)
        calendarView.setOnYearChangeListener(this)


        tv_year.text = calendarView.curYear.toString()
        mYear = calendarView.curYear
        tv_month_day.text = "${calendarView.curMonth}月${calendarView.curDay}日"
        tv_lunar.text = "今日"
        findViewById<TextView>(R.id.tv_current_day).text = calendarView.curDay.toString()
        mCurYear = calendarView.curYear
        mCurMonth = calendarView.curMonth
        calendarView.setOnMonthChangeListener(object :CalendarView.OnMonthChangeListener{
            override fun onMonthChange(year: Int, month: Int) {
                Log.i(TAG,"calendarView.setOnMonthChangeListener = "+year +"-"+month)
                mCurYear = year
                mCurMonth = month
                mCurDay = if (month == calendarView.curMonth){
                    2
                }else{
                    1
                }
                getMonthlyCalendar("$year"+"-"+"$month")
            }
        })

    }

    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        val tv_lunar = findViewById<TextView>(R.id.tv_lunar)
        val tv_year = findViewById<TextView>(R.id.tv_year)
        val tv_month_day = findViewById<TextView>(R.id.tv_month_day)
        val tv_show_today_info = findViewById<TextView>(R.id.tv_show_today_info)

        tv_lunar.visibility = View.VISIBLE
        tv_year.visibility = View.VISIBLE
        tv_month_day.text = "${calendar!!.month}月${calendar.day}日"
        tv_year.text = calendar.year.toString()
        tv_lunar.text = calendar.lunar
        mYear = calendar.year

        if (calendar.scheme != null) {
            tv_show_today_info.text = dayTipInfo(calendar.scheme)
        }else{
            tv_show_today_info.text = dayTipInfo("")
        }

    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
        Log.e(TAG,"onCalendarOutOfRange()")
    }

    override fun onYearChange(year: Int) {
        Log.e(TAG,"onYearChange(),year = $year")
    }

    private fun dayTipInfo(info:String) : String{
        return when(info){
            dayTipInfo[0] -> planTipInfo[1]
            dayTipInfo[1] -> planTipInfo[2]
            dayTipInfo[2] -> planTipInfo[3]
            else -> planTipInfo[0]
        }
    }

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
    private var curSeasonM: String? = null
    private var curSeasonL: String? = null

    private fun initViewAndEvent() {

        findViewById<ImageView>(R.id.iv_tool_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_water).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_fertilizer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_water2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_fertilizer2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_group).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_look_over_plant_info).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_look_over_plant_info).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_head).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_spring).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_summer).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_autumn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_winter).setOnClickListener(this)
        findViewById<EditText>(R.id.et_t_low).setOnClickListener(this)
        findViewById<EditText>(R.id.et_t_high).setOnClickListener(this)
        findViewById<EditText>(R.id.et_m_value).setOnClickListener(this)
        findViewById<EditText>(R.id.et_l_value).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_plant_gown_table_tip_msg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_history_data).setOnClickListener(this)
        findViewById<ImageView>(R.id.line_ferliziter_value_tip).setOnClickListener(this)

        initEditTextListener()

        initLineChartListener()


    }

    private fun initEditTextListener() {
        val et_t_low = findViewById<EditText>(R.id.et_t_low)
        val et_t_high = findViewById<EditText>(R.id.et_t_high)
        val et_m_value = findViewById<EditText>(R.id.et_m_value)
        val et_l_value = findViewById<EditText>(R.id.et_l_value)

        et_t_low.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) return
                    val value = s.toString().toInt()
                    if (value > 50 || value < -10) {
                        et_t_low.text = Editable.Factory.getInstance().newEditable(t1)
                        ToastShow.showToastDlg("温度值范围-10至50", context)
                    }
                } catch (e: Exception) {
                }
            }
        })

        et_t_high.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) return
                    val value = s.toString().toInt()
                    if (value > 50) {
                        findViewById<EditText>(R.id.et_t_value2).text = Editable.Factory.getInstance().newEditable(t2)
                        ToastShow.showToastDlg("温度最大值为50", context)
                    }
                } catch (e: Exception) {
                }
            }
        })

        et_m_value.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) return
                    val value = s.toString().toInt()
                    if (value > 100) {
                        findViewById<EditText>(R.id.et_m_value1).text = Editable.Factory.getInstance().newEditable(m1)
                        ToastShow.showToastDlg("湿度范围0至100", context)
                    }
                } catch (e: Exception) {
                }
            }
        })

        et_l_value.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                try {
                    if (s.toString().isEmpty()) return
                    val value = s.toString().toInt()
                    if (value > 100000) {
                        findViewById<EditText>(R.id.et_l_value1).text = Editable.Factory.getInstance().newEditable(l1)
                        ToastShow.showToastDlg("光照范围0至100000", context)
                    }
                } catch (e: Exception) {

                }
            }
        })

        et_t_low.setOnEditorActionListener { v, actionId, event ->
            setGrowData2Server(actionId)
            false
        }

        et_t_high.setOnEditorActionListener { v, actionId, event ->
            setGrowData2Server(actionId)
            false
        }

        et_m_value.setOnEditorActionListener { v, actionId, event ->
            setGrowData2Server(actionId)
            false
        }

        et_l_value.setOnEditorActionListener { v, actionId, event ->
            setGrowData2Server(actionId)
            false
        }
    }

    private fun setGrowData2Server(actionId: Int) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            modifyGrowData()
        }
    }

    private fun modifyGrowData() {

        t1 = findViewById<EditText>(R.id.et_t_low).text.toString()
        t2 = findViewById<EditText>(R.id.et_t_high).text.toString()

        if (t1!!.toInt() > t2!!.toInt()){
            ToastShow.showToastDlg("温度左侧值大于右侧值，\n请重新设置",this)
            return
        }

        val et_m_value = findViewById<EditText>(R.id.et_m_value)
        val et_l_value = findViewById<EditText>(R.id.et_l_value)

        // mSeasonType picks which season's humidity and light values are stored
        when(mSeasonType){
            0 -> {
                m1 = et_m_value.text.toString()
                l1 = et_l_value.text.toString()
                curSeasonM = m1
                curSeasonL = l1
            }
            1 -> {
                m2 = et_m_value.text.toString()
                l2 = et_l_value.text.toString()
            }
            2 -> {
                m3 = et_m_value.text.toString()
                l3 = et_l_value.text.toString()
            }
            3 -> {
                m4 = et_m_value.text.toString()
                l4 = et_l_value.text.toString()
            }
        }


        Log.i(TAG,"params: $t1-$t2:$m1-$m2-$m3-$m4:$l1-$l2-$l3-$l4")

        setGrowData()

        disableFocus()

    }

}
