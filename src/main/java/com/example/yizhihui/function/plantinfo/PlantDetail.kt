/*
 * Shows one plant's detail screen: current readings with warning tips, ten editable threshold
 * fields, watering and fertilizing cycle values, and a monthly care calendar. Initial values come
 * from the launching Intent in initTMLValue. Later values come from form-encoded POSTs to
 * GlobalValues.URL_PATH made with Fuel, whose callbacks parse a JSON body, branch on retVal and
 * update views. A successful cycle or threshold save is pushed to HomeFragment.mHomeMsgHandler as
 * a Message carrying this activity's Intent extras, and then triggers a calendar or sensor
 * refresh. Clicks from the layout, both dialogs and the toolbar button all pass through onClick.
 */
package com.example.yizhihui.function.plantinfo

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.HomeFragment
import com.example.yizhihui.function.profile.MaintainNoticeActivity
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.haibin.calendarview.CalendarView

import kotlinx.android.synthetic.main.activity_plant_detail.*
import org.json.JSONObject

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * Implements the picker, calendar and click listener interfaces itself, so one instance is
 * registered on every edit field, dialog button and picker. onClick tells the sources apart by
 * view id, so ids must be unique across the activity layout and the two dialog layouts.
 */
class PlantDetail : ToolBarActivity(),
    NumberPicker.OnValueChangeListener,
    NumberPicker.OnScrollListener,
    NumberPicker.Formatter,
    CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener,
    View.OnClickListener
{
    private val TAG = "PlantDetail_eric"
    // Type keys passed to showTMLWarning and showTMLOK to choose which tip TextView (tv_T_tip,
    // tv_M_tip or tv_L_tip) is updated. They are compared as strings, so any other value updates
    // nothing.
    private val TYPE_T = "1"
    private val TYPE_M = "2"
    private val TYPE_L = "3"

    // Stays "0" until initTMLValue copies the plant_has_sensor extra. Only the exact value "1"
    // shows the sensor section and allows the sensor-data requests from initData and
    // setMsgToActivity4.
    private var bHasSensor = "0"
    // Set from the plant_id extra and sent as plantId or sensorId in the requests.
    // setMsgToActivity and setMsgToActivity4 also parse it with toInt() for Message.arg1, so it
    // must be numeric there.
    private var plantID = ""
    private var plantName = ""
    private var plantWikiId = ""
    private var mPlantIcon = ""
    private var waterCycle = ""
    private var fertilizerCycle = ""
    private var t_value = ""
    private var m_value =""
    private var l_value = ""

    // Tip texts per reading. Index 0 is shown by showTMLOK and the higher indexes by
    // showTMLWarning. Only T has a second warning text, chosen by flag "2".
    val T = arrayOf("温度正常","温度过高", "温度过低")
    val M = arrayOf("湿度正常","湿度过低")
    val L = arrayOf("光照正常","光照过高")

    // planTipInfo[0] is the no-task text, and indexes 1 to 3 match plan codes "1" to "3".
    // dayTipInfo holds the short marks put on calendar days: dayTipInfo[i] is used for code i+1,
    // and dayTipInfo() maps mark i back to planTipInfo[i+1].
    val planTipInfo = arrayOf("今日无养护任务", "今天是浇水日", "今日是施肥日", "今天是浇水和施肥日")
    val dayTipInfo = arrayOf("水", "肥", "兼")

    // Values sent as the flag parameter of RequestSensorData. The refresh button sends
    // APP_SERVER_DEVICE, while the initial load, successful threshold saves and timer ticks send
    // APP_SERVER.
    private val APP_SERVER = 1
    private val APP_SERVER_DEVICE = 0

    // Checked by TimeCount on every tick. While it is true, ticks only count up nCount and send no
    // request.
    private var mIsStopTimer = false
    // dlgWait and cv are recreated by showSelectDialog each time it opens. hideSelectDialog and
    // setCircle assume the dialog exists, which holds because the buttons that reach them live
    // only in that dialog's layout.
    private lateinit var dlgWait: Dialog
    private lateinit var cv: View
    // Picker value for the cycle dialog. initNP seeds it from the current label and onValueChange
    // updates it. setWaterCycle and setFertilizerCycle send it, and setMsgToActivity writes it
    // back into a label.
    private var mCurCircleValue = 0
    // 1 selects the water cycle and 2 the fertilizer cycle in setCircle, showSelectDialog and
    // setMsgToActivity. onClick is the only place that assigns it, and only ever to 1 or 2.
    private var mCircleType = 1
    // Refresh button found in the toolbar's right container. It is assigned in onCreate before
    // initData runs, because initTMLValue and handleInputType change its visibility.
    private lateinit var btnApply: LinearLayout

    private var mPreviousDate = ""
    // Year and month of the calendar page whose plan is shown. The getMonthlyCalendar callback
    // reads them when the response arrives rather than capturing them when the request is sent.
    private var mCurYear = 0
    private var mCurMonth = 0
    // Starts at 0 and is set only by onMonthChange: 2 when the page is the calendar's current
    // month, otherwise 1. initMonthCalenderData shows the first day's plan only when the value is
    // 1.
    private var mCurDay = 0
    // Year handed to showYearSelectLayout and shown in tv_month_day when the month-day label is
    // tapped; it is updated on every date selection.
    private var mYear = 0
    // Built anew by showHelpTipDlg. hideHelpTipDlg dismisses it and is reached only from
    // btn_agree, which exists only inside that dialog.
    private lateinit var protocolDlg: Dialog
    // Tick counter for TimeCount; it is reset to 0 when the timer finishes.
    private var nCount = 0
    // 让详情文本在外层滚动容器中也能自行滚动
    private val onTouchListener = View.OnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN stops the parent from intercepting the gesture, so tv_in_detail scrolls
            // itself, and ACTION_UP hands control back. Returning false leaves the event
            // unconsumed, so the TextView's ScrollingMovementMethod still receives it.
            v.parent.requestDisallowInterceptTouchEvent(true)
        } else if (event.action == MotionEvent.ACTION_UP) {
            v.parent.requestDisallowInterceptTouchEvent(false)
        }
        false
    }
    private var mShowPlantDetail = true
    private var mShowPlantGrowData = true
    private var mCalendarExpandOrNot = true

    // Last threshold values, either loaded from the t1 to l4 extras or read by modifyGrowData;
    // each defaults to "0". The TextWatchers roll a field back to its value when input is out of
    // range, setGrowData sends them, and setMsgToActivity4 forwards them as define_* extras.
    private var t1 = "0"
    private var t2 = "0"
    private var m1 = "0"
    private var m2 = "0"
    private var m3 = "0"
    private var m4 = "0"
    private var l1 = "0"
    private var l2 = "0"
    private var l3 = "0"
    private var l4 = "0"

    // Set by getPlantDetails to GlobalValues.URL_VALUE followed by the url field of the response.
    private var mPlantUrl = ""

    companion object {}

    // Order matters here. setContentView runs before super.onCreate. setRightContent must fill
    // rightContainer before btn_apply can be found there, and the cast throws if it is missing.
    // btnApply must be assigned before initData, because initTMLValue changes its visibility.
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_detail)

        super.onCreate(savedInstanceState)

        setRightContent(R.layout.right_content_update)

        btnApply =
            rightContainer?.findViewById(R.id.btn_apply) as LinearLayout
        btnApply.setOnClickListener(this)

        initViewAndEvent()

        initData()
    }

    // Registers this activity as the click listener on the section headers and tip icons, makes
    // tv_in_detail scroll inside its parent, then wires the threshold fields. The
    // hardware-acceleration flag is set only on API 28 and above.
    private fun initViewAndEvent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }

        tv_set_water_cycle.setOnClickListener(this)
        tv_set_fertilizer_cycle.setOnClickListener(this)
        tv_history_record.setOnClickListener(this)
        line_grow_note.setOnClickListener(this)
        tv_plant_detail_more.setOnClickListener(this)
        line_plant_detail.setOnClickListener(this)
        tv_in_detail.movementMethod = ScrollingMovementMethod.getInstance()
        tv_in_detail.setOnTouchListener(onTouchListener)

        iv_plant_gown_table_tip_msg.setOnClickListener(this)

        iv_go_to_maintain_activity.setOnClickListener(this)

        initTMLEvents()
    }

    // Each of the ten threshold fields gets a TextWatcher that checks its range and an
    // editor-action listener that submits all thresholds on the keyboard's Done action. Each field
    // also gets this activity as its click listener, so onClick can hand it focus.
    private fun initTMLEvents() {
        et_t_value1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    // An empty field is allowed while typing and is left alone here;
                    // modifyGrowData rejects empty temperature fields later.
                    if (s.toString().isEmpty()) {
                        return
                    }
                    // Partial input such as a lone "-", or a number too large for Int, makes toInt
                    // throw. The empty catch ignores it, so the text stays as typed.
                    var value = s.toString().toInt()
                    // An out-of-range value is replaced with the saved t1. Setting the text fires
                    // this watcher again with t1, and if t1 is in range nothing more happens.
                    // Example: with t1 at "20", typing 55 brings back 20 and shows the range
                    // toast.
                    if (value > 50 || value < -10) {
                        et_t_value1.text = Editable.Factory.getInstance().newEditable(t1)
                        ToastShow.showToastDlg("温度值范围-10至50", context)
                    }
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        et_t_value2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    var value = s.toString().toInt()
                    // The upper temperature field is checked only against the maximum of 50. The
                    // rule that t1 must not exceed t2 is enforced in modifyGrowData, not in the
                    // watchers.
                    if (value > 50 ) {
                        et_t_value2.text = Editable.Factory.getInstance().newEditable(t2)
                        ToastShow.showToastDlg("温度最大值为50", context)
                    }
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        et_m_value1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    var value = s.toString().toInt()
                    // Humidity fields check only the upper limit of 100. Each field rolls back to
                    // its own saved value: m1 here, m2 to m4 for the next three.
                    if (value > 100) {
                        et_m_value1.text = Editable.Factory.getInstance().newEditable(m1)
                        ToastShow.showToastDlg("湿度范围0至100", context)
                    }
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        et_m_value2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    var value = s.toString().toInt()
                    if (value > 100) {
                        et_m_value2.text = Editable.Factory.getInstance().newEditable(m2)
                        ToastShow.showToastDlg("湿度范围0至100", context)
                    }
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        et_m_value3.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    var value = s.toString().toInt()
                    if (value > 100) {
                        et_m_value3.text = Editable.Factory.getInstance().newEditable(m3)
                        ToastShow.showToastDlg("湿度范围0至100", context)
                    }
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        et_m_value4.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    var value = s.toString().toInt()
                    if (value > 100) {
                        et_m_value4.text = Editable.Factory.getInstance().newEditable(m4)
                        ToastShow.showToastDlg("湿度范围0至100", context)
                    }
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        et_l_value1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    var value = s.toString().toInt()
                    // Light fields accept values up to 100000. For example, 100001 is reset to the
                    // saved l1 and the light range toast is shown.
                    if (value > 100000) {
                        et_l_value1.text = Editable.Factory.getInstance().newEditable(l1)
                        ToastShow.showToastDlg("光照范围0至100000", context)
                    }
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        et_l_value2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    var value = s.toString().toInt()
                    if (value > 100000) {
                        et_l_value2.text = Editable.Factory.getInstance().newEditable(l2)
                        ToastShow.showToastDlg("光照范围0至100000", context)
                    }
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        et_l_value3.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    var value = s.toString().toInt()
                    if (value > 100000) {
                        et_l_value3.text = Editable.Factory.getInstance().newEditable(l3)
                        ToastShow.showToastDlg("光照范围0至100000", context)
                    }
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        et_l_value4.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    var value = s.toString().toInt()
                    if (value > 100000) {
                        et_l_value4.text = Editable.Factory.getInstance().newEditable(l4)
                        ToastShow.showToastDlg("光照范围0至100000", context)
                    }
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        et_t_value1.setOnClickListener(this)
        et_t_value2.setOnClickListener(this)
        et_m_value1.setOnClickListener(this)
        et_m_value2.setOnClickListener(this)
        et_m_value3.setOnClickListener(this)
        et_m_value4.setOnClickListener(this)
        et_l_value1.setOnClickListener(this)
        et_l_value2.setOnClickListener(this)
        et_l_value3.setOnClickListener(this)
        et_l_value4.setOnClickListener(this)

        // Returning false leaves the action unconsumed, so the default Done handling still runs
        // after setGrowData2Server.
        et_t_value1.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        et_t_value2.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        et_m_value1.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        et_m_value2.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        et_m_value3.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        et_m_value4.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        et_l_value1.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        et_l_value2.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        et_l_value3.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        et_l_value4.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
    }

    // Other IME actions, such as Next, do nothing; only Done submits the thresholds.
    private fun setGrowData2Server(actionId : Int) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            modifyGrowData()
        }
    }

    // Called after a successful cycle save. It writes mCurCircleValue into the label chosen by
    // mCircleType (the else branch writes both), and copies both displayed cycle values into this
    // activity's Intent. It then sends what=3 with the plant id to HomeFragment and refetches the
    // current month's calendar so the new plan marks appear.
    private fun setMsgToActivity() {
        when (mCircleType) {
            1 -> {
                tv_water_cycle_value.text = (mCurCircleValue.toString())
            }
            2 -> {
                tv_fertilizer_cycle_value.text = (mCurCircleValue.toString())
            }
            else -> {
                tv_water_cycle_value.text = (mCurCircleValue.toString())
                tv_fertilizer_cycle_value.text = (mCurCircleValue.toString())
            }
        }

        val message = Message()
        message.what = 3
        message.arg1 = plantID.toInt()
        // The extras go onto the activity's own Intent so that getIntent().extras becomes the
        // Message data. Home therefore receives every extra the screen was opened with, plus these
        // three. The safe call below skips sending when the handler is null.
        intent.putExtra("water_value",tv_water_cycle_value.text.toString())
        intent.putExtra("fertilizer_value",tv_fertilizer_cycle_value.text.toString())
        intent.putExtra("cycle_warning", "1")
        message.data = getIntent().extras
        HomeFragment.mHomeMsgHandler?.sendMessage(message)

        getMonthlyCalendar(GlobalValues.getCurYearMonthDay2())
    }

    // Runs after ModifyTLMParam succeeds. It shows a success toast and forwards the ten saved
    // threshold strings to Home as define_* extras. For plants with a sensor, it then refetches
    // readings so the warning tips reflect the new limits.
    private fun setMsgToActivity4() {
        ToastShow.showToastDlg("生长数据设置成功", this)

        val message = Message()
        message.what = 4 // 与Home约定的消息类型(4是定义生长数据, 3是设置浇水和施肥周期)
        message.arg1 = plantID.toInt()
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
        message.data = getIntent().extras
        HomeFragment.mHomeMsgHandler?.sendMessage(message)

        if (bHasSensor == "1") {
            sendRequestToServer(APP_SERVER)
        }
    }

    // POSTs SetWaterCycle with mCurCircleValue. On HTTP 200 with retVal "1" it calls
    // setMsgToActivity. With another retVal it passes errMsg to GlobalValues.handleErrMsg,
    // prefixed with a method name taken from the current thread's stack trace. Any other status
    // goes to showResponseMsg. The other requests below share this three-way handling.
    private fun setWaterCycle() {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body(
                    "operationCode=SetWaterCycle&" +
                            "userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&" +
                            "userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&" +
                            "plantId=${URLEncoder.encode(plantID, "UTF-8")}&" +
                            "bAddCyclePlan=1&" +
                            "waterCycleValue=${URLEncoder.encode(mCurCircleValue.toString(), "UTF-8")}"
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        // The body is parsed again for each field it needs. JSONObject.getString
                        // throws when retVal or errMsg is absent.
                        val retVal = JSONObject(String(response.data)).getString("retVal")
                        when (retVal) {
                            "1" -> {
                                setMsgToActivity()
                            }
                            else -> {
                                val errMsg = JSONObject(String(response.data)).getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this)
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            // The catch covers only building and dispatching the request. Fuel runs the response
            // lambda later, outside this try.
            e.message
        } finally {

        }
    }

    // Sends ModifyTLMParam with plantID as sensorId and the ten saved strings. t1 and t2 go as
    // tLowValue and tHighValue, and l1 to l4 and m1 to m4 go as the Spring, Summer, Autumn and
    // Winter values. The fields must be filled first, which modifyGrowData does.
    private fun setGrowData() {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body(
                    "operationCode=ModifyTLMParam&" +
                            "userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&" +
                            "userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&" +
                            "sensorId=${URLEncoder.encode(plantID, "UTF-8")}&" +
                            "tLowValue=${URLEncoder.encode(t1, "UTF-8")}&" +
                            "tHighValue=${URLEncoder.encode(t2, "UTF-8")}&" +
                            "lSpringValue=${URLEncoder.encode(l1, "UTF-8")}&" +
                            "lSummerValue=${URLEncoder.encode(l2, "UTF-8")}&" +
                            "lAutumnValue=${URLEncoder.encode(l3, "UTF-8")}&" +
                            "lWinterValue=${URLEncoder.encode(l4, "UTF-8")}&" +
                            "mSpringValue=${URLEncoder.encode(m1, "UTF-8")}&" +
                            "mSummerValue=${URLEncoder.encode(m2, "UTF-8")}&" +
                            "mAutumnValue=${URLEncoder.encode(m3, "UTF-8")}&" +
                            "mWinterValue=${URLEncoder.encode(m4, "UTF-8")}"
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        val retVal = JSONObject(String(response.data)).getString("retVal")
                        when (retVal) {
                            "1" -> {
                                setMsgToActivity4()
                            }
                            else -> {
                                val errMsg = JSONObject(String(response.data)).getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this)
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        } finally {

        }
    }

    // Same as setWaterCycle but sends SetFertilizerCycle and fertilizerCycleValue. Both send
    // bAddCyclePlan=1 and share setMsgToActivity on success, which reads mCircleType to decide
    // which label to update.
    private fun setFertilizerCycle() {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body(
                    "operationCode=SetFertilizerCycle&" +
                            "userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&" +
                            "userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&" +
                            "plantId=${URLEncoder.encode(this.plantID, "UTF-8")}&" +
                            "bAddCyclePlan=1&fertilizerCycleValue=${URLEncoder.encode(mCurCircleValue.toString(), "UTF-8")}"
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        val retVal = JSONObject(String(response.data)).getString("retVal")
                        when (retVal) {
                            "1" -> {
                                setMsgToActivity()
                            }
                            else -> {
                                val errMsg = JSONObject(String(response.data)).getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this)
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        } finally {

        }
    }

    // Shows a refresh toast and requests sensor data with the given flag; onClick passes
    // APP_SERVER_DEVICE.
    private fun btnApply(flag : Int) {
        ToastShow.showToastDlg("刷新当前花棒数据...", this)
        sendRequestToServer(flag)
    }

    // POSTs RequestSensorData for plantID with the given flag. On retVal "1", resultMsg is parsed
    // as a nested JSON object. temper, light, moisture, voltage and date are required, since
    // getString throws if any is absent. The three warning flags use optString, so a missing flag
    // becomes an empty string.
    private fun sendRequestToServer(flag : Int) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body(
                    "operationCode=RequestSensorData&" +
                            "userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&" +
                            "userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&" +
                            "flag=${URLEncoder.encode(flag.toString(), "UTF-8")}&" +
                            "sensorId=${URLEncoder.encode(plantID, "UTF-8")}"
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        val retVal = JSONObject(String(response.data)).getString(
                            "retVal"
                        )
                        when (retVal) {
                            "1" -> {
                                val resultMsg =
                                    JSONObject(String(response.data)).getString("resultMsg")
                                val t = JSONObject(resultMsg)
                                    .getString("temper")
                                val l = JSONObject(resultMsg)
                                    .getString("light")
                                val m = JSONObject(resultMsg)
                                    .getString("moisture")
                                val v = JSONObject(resultMsg)
                                    .getString("voltage")
                                // 返回的最新时间
                                val date = JSONObject(resultMsg)
                                    .getString("date")

                                val bTemperWarning =
                                    JSONObject(resultMsg).optString("bTemperWarning")
                                val bMoistureWarning =
                                    JSONObject(resultMsg).optString("bMoistureWarning")
                                val bLightWarning = JSONObject(resultMsg).optString("bLightWarning")

                                Log.i(TAG, "T = $bTemperWarning, M = $bMoistureWarning, L = $bLightWarning")

                                // An empty date is shown as "none" in the refresh-time label.
                                val showTime = if (date.isEmpty()) {
                                    "none"
                                } else {
                                    date
                                }
                                tv_show_time.text = "(刷新时间:$showTime)"
                                // Readings are shown as received, with a unit suffix added;
                                // voltage is only logged.
                                tv_T_value.text = "${t}°C"
                                tv_M_value.text = "${m}%"
                                tv_L_value.text = "${l}lx"

                                Log.v(TAG,"T:$t, M:$m, L:$l, V:$v")
                                // A warning flag of "0" or empty shows the OK tip, and anything
                                // else goes to showTMLWarning. Example: bTemperWarning "2" shows
                                // T[2], while any non-empty, non-"0" bMoistureWarning shows M[1].
                                if (bTemperWarning != "0") {
                                    if (bTemperWarning.isNotEmpty()) {
                                        showTMLWarning(TYPE_T, bTemperWarning)
                                    } else {
                                        showTMLOK(TYPE_T)
                                    }
                                } else {
                                    showTMLOK(TYPE_T)
                                }
                                if (bMoistureWarning != "0") {
                                    if (bMoistureWarning.isNotEmpty()) {
                                        showTMLWarning(TYPE_M, bMoistureWarning)
                                    } else {
                                        showTMLOK(TYPE_M)
                                    }
                                } else {
                                    showTMLOK(TYPE_M)
                                }
                                if (bLightWarning != "0") {
                                    if (bLightWarning.isNotEmpty()) {
                                        showTMLWarning(TYPE_L, bLightWarning)
                                    } else {
                                        showTMLOK(TYPE_L)
                                    }
                                } else {
                                    showTMLOK(TYPE_L)
                                }
                            }
                            else -> {
                                val errMsg =
                                    JSONObject(String(response.data)).getString("errMsg")
                                GlobalValues.handleErrMsg(
                                    retVal,
                                    "${Thread.currentThread().stackTrace[2].methodName}:$errMsg",
                                    this
                                )
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        } finally {

        }
    }

    // Sends a what=1 Message to Home with no arguments or data attached.
    private fun sendMsgToHome() {
        val message = Message()
        message.what = 1
        HomeFragment.mHomeMsgHandler?.sendMessage(message)
    }

    // ===============================================================================
    // hideHelpTipDlg()
    // 功能：将说明对话框隐藏起来
    // ===============================================================================
    private fun hideHelpTipDlg() {
        protocolDlg.dismiss()
    }

    // ===============================================================================
    // showHelpTipDlg()
    // 功能：显示“协助帮助”对话框
    // ===============================================================================
    private fun showHelpTipDlg() {
        // Builds a new dialog from dialog_plant_grow_table_tip on each call, sized to the screen
        // width less 40 dp, centered, and not cancelable by an outside tap, so btn_agree is the
        // way out. Example: a 1080 px screen at 3x density gives 1080 - 120 = 960 px. layoutParams
        // is read after setContentView has attached the view; an inflated view with a null root
        // has no params before that.
        protocolDlg = Dialog(this, R.style.BottomDialog)
        val contentView =
            LayoutInflater.from(this).inflate(R.layout.dialog_plant_grow_table_tip, null)
        protocolDlg.setContentView(contentView)
        (contentView.findViewById(R.id.btn_agree) as Button).setOnClickListener(this)

        val params =
            contentView.layoutParams as ViewGroup.MarginLayoutParams
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40F)
        params.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = params
        protocolDlg.setCanceledOnTouchOutside(false)
        protocolDlg.window?.setGravity(Gravity.CENTER)
        protocolDlg.show()
    }

    // Passes the click to ToolBarActivity first, then dispatches on view id. The cycle labels set
    // mCircleType before opening the picker, so setCircle later knows which request to send.
    // Clicking a threshold field clears focus and focusability on all ten, then focuses the
    // clicked one and makes it focusable, so only one field is editable at a time.
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_apply -> btnApply(APP_SERVER_DEVICE)
            R.id.btn_agree -> hideHelpTipDlg()
            R.id.btn_back -> finish()
            R.id.iv_plant_gown_table_tip_msg -> showHelpTipDlg()
            R.id.iv_go_to_maintain_activity -> startActivity(Intent(this, MaintainNoticeActivity::class.java))
            R.id.line_grow_note -> growNote()                            // 生长笔记清单
            R.id.tv_set_water_cycle -> {
                mCircleType = 1
                showSelectDialog()
            }
            // 设置完浇水和施肥周期后，Warning值并不刷新
            R.id.tv_set_fertilizer_cycle -> {
                mCircleType = 2
                showSelectDialog()
            }
            R.id.tv_bottom_cancel -> hideSelectDialog()
            // tv_bottom_ok and tv_bottom_cancel exist only in the picker dialog layout, so dlgWait
            // has been initialized whenever they fire.
            R.id.tv_bottom_ok -> {
                setCircle()
            }

            R.id.tv_history_record -> historyRecord()

            R.id.tv_plant_detail_more, R.id.line_plant_detail -> morePlantDescription()

            R.id.et_t_value1 -> {
                disableFocus()
                et_t_value1.requestFocus()
                et_t_value1.isFocusableInTouchMode = true
                et_t_value1.isFocusable = true
            }
            R.id.et_t_value2 -> {
                disableFocus()
                et_t_value2.requestFocus()
                et_t_value2.isFocusableInTouchMode = true
                et_t_value2.isFocusable = true
            }
            R.id.et_m_value1 -> {
                disableFocus()
                et_m_value1.requestFocus()
                et_m_value1.isFocusableInTouchMode = true
                et_m_value1.isFocusable = true
            }
            R.id.et_m_value2 -> {
                disableFocus()
                et_m_value2.requestFocus()
                et_m_value2.isFocusableInTouchMode = true
                et_m_value2.isFocusable = true
            }
            R.id.et_m_value3 -> {
                disableFocus()
                et_m_value3.requestFocus()
                et_m_value3.isFocusableInTouchMode = true
                et_m_value3.isFocusable = true
            }
            R.id.et_m_value4 -> {
                disableFocus()
                et_m_value4.requestFocus()
                et_m_value4.isFocusableInTouchMode = true
                et_m_value4.isFocusable = true
            }
            R.id.et_l_value1 -> {
                disableFocus()
                et_l_value1.requestFocus()
                et_l_value1.isFocusableInTouchMode = true
                et_l_value1.isFocusable = true
            }
            R.id.et_l_value2 -> {
                disableFocus()
                et_l_value2.requestFocus()
                et_l_value2.isFocusableInTouchMode = true
                et_l_value2.isFocusable = true
            }
            R.id.et_l_value3 -> {
                disableFocus()
                et_l_value3.requestFocus()
                et_l_value3.isFocusableInTouchMode = true
                et_l_value3.isFocusable = true
            }
            R.id.et_l_value4 -> {
                disableFocus()
                et_l_value4.requestFocus()
                et_l_value4.isFocusableInTouchMode = true
                et_l_value4.isFocusable = true
            }
        }
    }

    // Toggles between the seven-day strip and the full month calendar and swaps the icon. The flag
    // starts true, so the first call hides the strip and shows the month view.
    @SuppressLint("SetTextI18n")
    private fun calendarExpandOrNot() {
        if (mCalendarExpandOrNot) {
            mCalendarExpandOrNot = false
            iv_calendar_expand_or_not.setImageResource(R.drawable.ic_calendar_sub3)
            line_7days_view.visibility = View.GONE
            line_cale_view.visibility = View.VISIBLE
        } else {
            mCalendarExpandOrNot = true
            iv_calendar_expand_or_not.setImageResource(R.drawable.ic_calendar_add3)
            line_7days_view.visibility = View.VISIBLE
            line_cale_view.visibility = View.GONE
        }
    }

    // Opens this plant's detail page in RecognizeFlowerResultInDetailActivity. The URL is
    // GlobalValues.URL_VALUE plus plant_detail.aspx with type=2 and the plant id.
    private fun morePlantDescription() {
        val url = "${GlobalValues.URL_VALUE}plant_detail.aspx?type=2&id=${plantID}"
        val intent = Intent(this, RecognizeFlowerResultInDetailActivity::class.java)
        intent.putExtra("plant_url", url)
        startActivity(intent)
    }

    // Closes the picker first, then sends the request chosen by mCircleType. The label changes
    // only later, when that request succeeds.
    private fun setCircle() {
        hideSelectDialog()
        when (mCircleType) {
            1 -> setWaterCycle()
            2 -> setFertilizerCycle()
            else -> ToastShow.showToastDlg("周期类型不正确", context)
        }
    }

    private fun growNote() {
        val intent = Intent(this, PlantGrowNoteActivity::class.java)
        intent.putExtra("plant_id",plantID)
        startActivity(intent)
    }

    // t1 and t2 are stored before they are checked, so a rejected pair still becomes the value the
    // temperature watchers roll back to. Both must parse as Int, and t1 must not exceed t2: 30 and
    // 20 are rejected, while 15 and 15 pass. Humidity and light values are copied without further
    // checks, sent through setGrowData, and then focus is cleared from all fields.
    private fun modifyGrowData() {
        t1 = et_t_value1.text.toString()
        t2 = et_t_value2.text.toString()
        if (t1.toIntOrNull() == null || t2.toIntOrNull() == null) {
            ToastShow.showToastDlg("温度值范围-10至50", this)
            return
        }
        if (t1.toInt() > t2.toInt()) {
            ToastShow.showToastDlg("温度左侧值大于右侧值，\n请重新设置", this)
            return
        }
        m1 = et_m_value1.text.toString()
        m2 = et_m_value2.text.toString()
        m3 = et_m_value3.text.toString()
        m4 = et_m_value4.text.toString()
        l1 = et_l_value1.text.toString()
        l2 = et_l_value2.text.toString()
        l3 = et_l_value3.text.toString()
        l4 = et_l_value4.text.toString()

        Log.i(TAG, "params: $t1-$t2:$m1-$m2-$m3-$m4:$l1-$l2-$l3-$l4")

        setGrowData()

        disableFocus()
    }

    // Clears focus and turns off focusability for all ten threshold fields. initData calls it so
    // the fields start locked until clicked, and modifyGrowData calls it after submitting.
    private fun disableFocus() {
        et_t_value1.clearFocus()
        et_t_value1.isFocusableInTouchMode = false
        et_t_value1.isFocusable = false
        et_t_value2.clearFocus()
        et_t_value2.isFocusableInTouchMode = false
        et_t_value2.isFocusable = false
        et_m_value1.clearFocus()
        et_m_value1.isFocusableInTouchMode = false
        et_m_value1.isFocusable = false
        et_m_value2.clearFocus()
        et_m_value2.isFocusableInTouchMode = false
        et_m_value2.isFocusable = false
        et_m_value3.clearFocus()
        et_m_value3.isFocusableInTouchMode = false
        et_m_value3.isFocusable = false
        et_m_value4.clearFocus()
        et_m_value4.isFocusableInTouchMode = false
        et_m_value4.isFocusable = false
        et_l_value1.clearFocus()
        et_l_value1.isFocusableInTouchMode = false
        et_l_value1.isFocusable = false
        et_l_value2.clearFocus()
        et_l_value2.isFocusableInTouchMode = false
        et_l_value2.isFocusable = false
        et_l_value3.clearFocus()
        et_l_value3.isFocusableInTouchMode = false
        et_l_value3.isFocusable = false
        et_l_value4.clearFocus()
        et_l_value4.isFocusableInTouchMode = false
        et_l_value4.isFocusable = false
    }

    // Turns focusability back on for all ten fields without requesting focus for any of them.
    private fun enableFocus() {
        et_t_value1.isFocusableInTouchMode = true
        et_t_value1.isFocusable = true
        et_t_value2.isFocusableInTouchMode = true
        et_t_value2.isFocusable = true
        et_m_value1.isFocusableInTouchMode = true
        et_m_value1.isFocusable = true
        et_m_value2.isFocusableInTouchMode = true
        et_m_value2.isFocusable = true
        et_m_value3.isFocusableInTouchMode = true
        et_m_value3.isFocusable = true
        et_m_value4.isFocusableInTouchMode = true
        et_m_value4.isFocusable = true
        et_l_value1.isFocusableInTouchMode = true
        et_l_value1.isFocusable = true
        et_l_value2.isFocusableInTouchMode = true
        et_l_value2.isFocusable = true
        et_l_value3.isFocusableInTouchMode = true
        et_l_value3.isFocusable = true
        et_l_value4.isFocusableInTouchMode = true
        et_l_value4.isFocusable = true
    }

    // Opens the monitor-record list for this plant, passing plantID as sensor_id.
    private fun historyRecord() {
        val intent = Intent(this, PlantListItemDetailMonitorRecordActivity::class.java)
        intent.putExtra("sensor_id",plantID)
        startActivity(intent)
    }

    // Formats the current time in the Asia/Shanghai zone as year.month.day with dots, whatever the
    // device's own zone is.
    @SuppressLint("SimpleDateFormat")
    private fun getCurYearMonthDay(): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        val sdf = SimpleDateFormat("yyyy.MM.dd")
        return sdf.format(cal.time)
    }

    // Weekday name nextCount days from now in Asia/Shanghai. "E" gives the short form in the
    // default locale, which cn2En then expands.
    @SuppressLint("SimpleDateFormat")
    private fun getCurDayOfWeek(nextCount: Int): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        cal.add(Calendar.DAY_OF_MONTH, nextCount)
        val sdf = SimpleDateFormat("E")
        return sdf.format(cal.time)
    }

    // Day of month nextCount days ahead, with no padding: day 5 gives "5", not "05". Callers use
    // it as a 1-based index into plan strings. Adding days past a month end rolls into the next
    // month, so 2 days after the 30th of a 30-day month gives "2".
    @SuppressLint("SimpleDateFormat")
    private fun getTodayNumber(nextCount: Int): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        cal.add(Calendar.DAY_OF_MONTH, nextCount)
        val sdf = SimpleDateFormat("d")
        return sdf.format(cal.time)
    }

    // Maps the seven short weekday forms to their long forms. Any other input, such as a name
    // produced under a non-Chinese default locale, returns the unknown text.
    private fun cn2En(weekDay: String): String {
        when (weekDay) {
            "周一" -> return "星期一"
            "周二" -> return "星期二"
            "周三" -> return "星期三"
            "周四" -> return "星期四"
            "周五" -> return "星期五"
            "周六" -> return "星期六"
            "周日" -> return "星期日"
            else -> return "未知"
        }
    }

    // Locks the threshold fields, loads the Intent values, requests this month's calendar,
    // requests sensor data if there is a sensor, and wires the month calendar. initTMLValue must
    // run before the requests because it sets plantID and bHasSensor.
    private fun initData() {
        val mWindowManager = windowManager
        val display = mWindowManager.defaultDisplay
        val width = display.width
        // The image height is three quarters of (screen width - 40) px, so a width of 1080 gives
        // 1040 * 3 / 4 = 780.
        iv_plant_image.layoutParams.height = (width - 40) * 3 / 4

        disableFocus()

        initTMLValue()

        getMonthlyCalendar(GlobalValues.getCurYearMonthDay2())

        if (bHasSensor == "1") {
            sendRequestToServer(APP_SERVER)
        }

        initMonthCalender()
    }

    // The plan string holds one code per day of the month plus six trailing characters. Strings
    // that are empty or longer than 37 are logged and ignored. Example: a 30-day month gives 36
    // characters, and after the trailing six are dropped, index i is day i+1. Codes "1" to "3" are
    // marked with dayTipInfo[0] to [2] and their colors; any other code leaves the day unmarked.
    private fun initMonthCalenderData(year: Int, month: Int, resultMsg: String) {
        if (resultMsg.isEmpty()
            || resultMsg.length > (31+6)) {
            Log.w(TAG, "the length of string is wrong.")
            return
        }

        // 删除最后 6 个字符，剩下的是该月每天的计划
        val subMsg1 = resultMsg.substring(0, resultMsg.length - 6).toList()

        var map: HashMap<String, com.haibin.calendarview.Calendar> = HashMap()
        val subMsg1Size = subMsg1.size
        for (i in 0 until subMsg1Size) {
            when (subMsg1[i].toString()) {
                "1" -> {
                    val calendar = getSchemeCalendar(year, month, i + 1, 0xff64b9fa.toInt(), dayTipInfo[0])
                    map[calendar.toString()] = calendar
                }
                "2" -> {
                    val calendar = getSchemeCalendar(year, month, i + 1, 0xff41e3c6.toInt(), dayTipInfo[1])
                    map[calendar.toString()] = calendar
                }
                "3" -> {
                    val calendar = getSchemeCalendar(year, month, i + 1, 0xfff17706.toInt(), dayTipInfo[2])
                    map[calendar.toString()] = calendar
                }
            }
        }

        // Hands the calendar view this month's marks. Days missing from the map get no mark.
        calendarView.setSchemeDate(map)

        // Today's plan code is read from the whole resultMsg at index (today's day of month - 1);
        // on the 15th that is substring(14, 15). getTodayNumber uses Asia/Shanghai time.
        val todayNumber = getTodayNumber(0)
        val sub1 = Integer.parseInt(todayNumber) - 1
        val sub2 = Integer.parseInt(todayNumber)

        val substring = resultMsg.substring(sub1, sub2)

        // 非当前月份时显示该月第一天的计划，否则显示今天的计划
        if (mCurDay.toString() == "1") {
            showPlanTip2(subMsg1[0].toString())
        } else {
            showPlanTip2(substring)
        }
    }

    // Builds a calendar-view day carrying a scheme color and text. The month is used as received
    // from mCurMonth, which comes from the calendar view itself.
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): com.haibin.calendarview.Calendar {
        val calendar = com.haibin.calendarview.Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color//如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        return calendar
    }

    // Starts a new PlantDetail from the given context with an Intent that has no extras.
    private fun show(context: Context) {
        context.startActivity(Intent(context, PlantDetail::class.java))
    }

    @SuppressLint("SetTextI18n")
    private fun initMonthCalender() {

        // Tapping the month-day label opens the year selector at mYear and hides the lunar and
        // year labels; onCalendarSelect shows them again.
        tv_month_day.setOnClickListener {
            calendarView.showYearSelectLayout(mYear)
            tv_lunar.visibility = View.GONE
            tv_year.visibility = View.GONE
            tv_month_day.text = mYear.toString()
        }

        fl_current.setOnClickListener {
            calendarView.scrollToCurrent()
        }

        // The initial labels, mCurYear and mCurMonth come from the view's own current date.
        // mCurDay keeps its starting 0 until the first month change.
        calendarView.setOnCalendarSelectListener(this)
        calendarView.setOnYearChangeListener(this)
        tv_year.text = (calendarView.curYear.toString())
        mYear = calendarView.curYear
        tv_month_day.text = ((calendarView.curMonth.toString())+"月"+(calendarView.curDay.toString())+"日")
        tv_lunar.text = ("今日")
        tv_current_day.text = calendarView.curDay.toString()

        mCurYear = calendarView.curYear
        mCurMonth = calendarView.curMonth
        calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) {
                Log.i(TAG, "calendarView.setOnMonthChangeListener = $year-$month")
                mCurYear = year
                mCurMonth = month
                // Example: paging from the current month to the next sets mCurDay to 1, so the
                // first day's plan is shown. Paging back to the current month sets it to 2, so
                // initMonthCalenderData shows today's plan.
                mCurDay = if (mCurMonth == calendarView.curMonth) 2 else 1

                // The request date here is year and month joined by "-" with no zero padding, so
                // month 3 is sent as "-3" after the year.
                this@PlantDetail.getMonthlyCalendar("$year-$month")
            }
        })
    }

    // Updates the header labels for the selected day and shows its plan text; calendar must not be
    // null because of the !!. The scheme text is set only by getSchemeCalendar and is mapped back
    // by dayTipInfo(). A day marked dayTipInfo[1] shows planTipInfo[2], and an unmarked day shows
    // planTipInfo[0].
    @SuppressLint("SetTextI18n")
    override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
        tv_lunar.visibility = View.VISIBLE
        tv_year.visibility = View.VISIBLE

        tv_month_day.text = calendar!!.month.toString() + "月" + calendar.day.toString() + "日"
        tv_year.text = calendar.year.toString()
        tv_lunar.text = calendar.lunar
        mYear = calendar.year

        // to show selected tip
        if (calendar.scheme != null) {
            tv_show_today_info.text = (dayTipInfo(calendar.scheme.toString()))
        } else {
            tv_show_today_info.text = (dayTipInfo(""))
        }
    }

    override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {
        Log.e(TAG, "onCalendarOutOfRange()")
    }

    override fun onYearChange(year: Int) {
        Log.e(TAG, "onYearChange(),year = $year")
    }

    // Reverses the mark assignment in initMonthCalenderData: mark i gives planTipInfo[i+1], and
    // anything else, including an empty string, gives planTipInfo[0].
    private fun dayTipInfo(info: String) : String {
        return if (info == dayTipInfo[0]) {
            planTipInfo[1]
        } else if (info == dayTipInfo[1]) {
            planTipInfo[2]
        } else if (info == dayTipInfo[2]) {
            planTipInfo[3]
        } else {
            planTipInfo[0]
        }
    }

    // Requests the plan string for the month containing date and feeds resultMsg into
    // initMonthCalenderData. The date format depends on the caller:
    // GlobalValues.getCurYearMonthDay2() at load and after cycle changes, and year-month from
    // onMonthChange.
    private fun getMonthlyCalendar(date: String) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body(
                    "operationCode=GetPlantMonthlyCalendar&" +
                            "userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&" +
                            "userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&" +
                            "plantId=${URLEncoder.encode(plantID, "UTF-8")}&" +
                            "date=${URLEncoder.encode(date, "UTF-8")}"
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        val retVal = JSONObject(String(response.data)).getString("retVal")
                        when (retVal) {
                            "1" -> {
                                val resultMsg = JSONObject(String(response.data)).getString("resultMsg")
                                val year = mCurYear
                                val month = mCurMonth
                                initMonthCalenderData(year, month, resultMsg)
                            }
                            else -> {
                                val errMsg = JSONObject(String(response.data)).getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this)
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        } finally {

        }
    }

    // Looks the plant up by plantWikiId and stores the returned page URL in mPlantUrl. No view on
    // this screen is updated from the response.
    private fun getPlantDetails() {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body(
                    "operationCode=GetPlantDetails&" +
                            "userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&" +
                            "userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&" +
                            "plantName=${URLEncoder.encode("", "UTF-8")}&" +
                            "plantWikiId=${URLEncoder.encode(plantWikiId, "UTF-8")}"
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        val retVal = JSONObject(String(response.data)).getString("retVal")
                        when (retVal) {
                            "1" -> {
                                val resultMsg = JSONObject(String(response.data)).getString("resultMsg")
                                val url = JSONObject(resultMsg).getString("url")

                                mPlantUrl = "${GlobalValues.URL_VALUE}$url"
                            }
                            else -> {
                                val errMsg = JSONObject(String(response.data)).getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this)
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        } finally {

        }
    }

    // Loads the screen from the launching Intent. plant_has_sensor, plant_id, plant_name,
    // plant_icon, plant_t, plant_m, plant_l, water_cycle and fertilizer_cycle are required,
    // because !! throws if any is absent. The other extras are optional; when one is missing, its
    // views keep their layout defaults.
    private fun initTMLValue() {
        bHasSensor = intent.getStringExtra("plant_has_sensor")!!
        if (bHasSensor == "1") { // 有传感器
            line_has_sensor.visibility = View.VISIBLE
        } else {
            // Without a sensor, the sensor section and its header are hidden, the no-sensor
            // section is shown, and the refresh button becomes invisible but still takes up its
            // space.
            line_has_sensor.visibility = View.GONE

            line_has_no_sensor.visibility = View.VISIBLE
            line_has_sensor_head.visibility = View.GONE
            btnApply.visibility = View.INVISIBLE
        }

        plantID = intent.getStringExtra("plant_id")!!

        plantName = intent.getStringExtra("plant_name")!!
        if (plantName != null) {
            title = plantName
            tv_plant_name.text = plantName + "的故事"
        }

        // A present but empty note shows a fixed no-details text and hides the more link.
        // Otherwise the note is converted with GlobalValues.htmlToString.
        val plantNote = intent.getStringExtra("plant_note")
        if (plantNote != null) {
            if (plantNote.isEmpty()) {
                tv_in_detail.text = "无植物生长习性详情"
                tv_plant_detail_more.visibility = View.GONE
            } else {
                tv_in_detail.text = GlobalValues.htmlToString(plantNote)
                tv_plant_detail_more.visibility = View.VISIBLE
            }
        }

        mPlantIcon = intent.getStringExtra("plant_icon")!!
        if (mPlantIcon != null) {
            // The icon value is appended to GlobalValues.URL_GET_PATH with a 500 by 500 size
            // request, and Glide loads the result into both image views.
            val url = GlobalValues.URL_GET_PATH + mPlantIcon + "&width=500&height=500"
            Glide.with(this)
                .load(url)
                .into(iv_plant_image)
            Glide.with(this)
                .load(url)
                .into(iv_plant_image2)
        }

        t_value = intent.getStringExtra("plant_t")!!
        if (t_value != null) {
            tv_T_value.text = "$t_value°C"
        }
        m_value = intent.getStringExtra("plant_m")!!
        if (m_value != null) {
            tv_M_value.text = "$m_value%"
        }
        l_value = intent.getStringExtra("plant_l")!!
        if (l_value != null) {
            tv_L_value.text = "${l_value}lx"
        }

        waterCycle = intent.getStringExtra("water_cycle")!!
        if (waterCycle != null) {
            tv_water_cycle_value.text = "$waterCycle"
        }
        fertilizerCycle = intent.getStringExtra("fertilizer_cycle")!!
        if (fertilizerCycle != null) {
            tv_fertilizer_cycle_value.text = "$fertilizerCycle"
        }

        // Warning info
        intent.getStringExtra("plant_warning_t")?.let {
            // Temperature treats both "0" and empty as OK. For humidity and light only "0" is OK,
            // so an empty extra goes to showTMLWarning, which for those types shows the warning
            // text whatever the flag. A missing extra leaves the tip untouched.
            if (it != "0" && it.isNotEmpty()) {
                showTMLWarning(TYPE_T, it)
            } else {
                showTMLOK(TYPE_T)
            }
        }
        intent.getStringExtra("plant_warning_m")?.let {
            if (it != "0") {
                showTMLWarning(TYPE_M, it)
            } else {
                showTMLOK(TYPE_M)
            }
        }
        intent.getStringExtra("plant_warning_l")?.let {
            if (it != "0") {
                showTMLWarning(TYPE_L, it)
            } else {
                showTMLOK(TYPE_L)
            }
        }

        // Each present threshold extra fills its field and its saved value. The field text is set
        // before the saved value changes, so the watcher's range check can only roll back to the
        // previous saved value, which is "0" on first load.
        intent.getStringExtra("t1")?.let {
                et_t_value1.text = Editable.Factory.getInstance().newEditable(it)
                t1 = it
        }
        intent.getStringExtra("t2")?.let {
                et_t_value2.text = Editable.Factory.getInstance().newEditable(it)
                t2 = it
        }
        intent.getStringExtra("m1")?.let {
                et_m_value1.text = Editable.Factory.getInstance().newEditable(it)
                m1 = it
        }
        intent.getStringExtra("m2")?.let {
                et_m_value2.text = Editable.Factory.getInstance().newEditable(it)
                m2 = it
        }
        intent.getStringExtra("m3")?.let {
                et_m_value3.text = Editable.Factory.getInstance().newEditable(it)
                m3 = it
        }
        intent.getStringExtra("m4")?.let {
                et_m_value4.text = Editable.Factory.getInstance().newEditable(it)
                m4 = it
        }
        intent.getStringExtra("l1")?.let {
                et_l_value1.text = Editable.Factory.getInstance().newEditable(it)
                l1 = it
        }
        intent.getStringExtra("l2")?.let {
                et_l_value2.text = Editable.Factory.getInstance().newEditable(it)
                l2 = it
        }
        intent.getStringExtra("l3")?.let {
                et_l_value3.text = Editable.Factory.getInstance().newEditable(it)
                l3 = it
        }
        intent.getStringExtra("l4")?.let {
                et_l_value4.text = Editable.Factory.getInstance().newEditable(it)
                l4 = it
        }

        // plant_input_type, when present, hides sections through handleInputType.
        val mInputType = intent.getStringExtra("plant_input_type")
        if (mInputType != null) {
            handleInputType(mInputType)
        }
    }

    // Type "0" and unknown types change nothing. Type "1" hides the calendar, the plant detail and
    // the grow-note entry, and relabels the data header when there is no sensor. Type "2" hides
    // the grow data, the grow table, the detail and the grow-note entry, and makes the refresh
    // button invisible.
    private fun handleInputType(type : String) {
        when (type) {
            "0" -> {
                // do nothing
            }
            "1" -> {
                include_plant_calendar2.visibility = View.GONE
                include_plant_detail.visibility = View.GONE
                line_grow_note.visibility = View.GONE
                if (bHasSensor != "1") {
                    tv_data_refer.text = "生长环境数据参考"
                }
            }
            "2" -> {
                include_plant_grow_data.visibility = View.GONE
                include_plant_grow_table2.visibility = View.GONE
                include_plant_detail.visibility = View.GONE
                line_grow_note.visibility = View.GONE
                btnApply.visibility = View.INVISIBLE
            }
        }
    }

    // Paints the tip for the given type in the warning color. Only temperature looks at flag: "1"
    // shows T[1] and "2" shows T[2], while any other flag keeps the previous text but still turns
    // it the warning color. Humidity and light always show index 1.
    private fun showTMLWarning(type: String, flag:String) {
        if (type == TYPE_T) {
            if (flag == "1") {
                tv_T_tip.setText(T[1])
            } else if (flag == "2") {
                tv_T_tip.setText(T[2])
            }
            tv_T_tip.setTextColor(resources.getColor(R.color.warning))
        } else if (type == TYPE_M){
            tv_M_tip.setText(M[1])
            tv_M_tip.setTextColor(resources.getColor(R.color.warning))
        } else if (type == TYPE_L) {
            tv_L_tip.setText(L[1])
            tv_L_tip.setTextColor(resources.getColor(R.color.warning))
        }
    }

    // Shows index 0 of the type's tip array in the notWarning color; an unknown type changes
    // nothing.
    private fun showTMLOK(type: String) {
        if (type == TYPE_T) {
            tv_T_tip.setText(T[0])
            tv_T_tip.setTextColor(resources.getColor(R.color.notWarning))
        } else if (type == TYPE_M){
            tv_M_tip.setText(M[0])
            tv_M_tip.setTextColor(resources.getColor(R.color.notWarning))
        } else if (type == TYPE_L) {
            tv_L_tip.setText(L[0])
            tv_L_tip.setTextColor(resources.getColor(R.color.notWarning))
        }
    }

    // Sets tv_plan_tip from a one-character plan code. "0" to "3" pick planTipInfo by index, and
    // anything else falls back to index 0.
    private fun showPlanTip(type:String) {
        when (type) {
            "0" -> {
                tv_plan_tip.setText(planTipInfo[0])
                return
            }
            "1" -> {
                tv_plan_tip.setText(planTipInfo[1])
                return
            }
            "2" -> {
                tv_plan_tip.setText(planTipInfo[2])
                return
            }
            "3" -> {
                tv_plan_tip.setText(planTipInfo[3])
                return
            }
        }
        tv_plan_tip.setText(planTipInfo[0])
    }

    // Same mapping as showPlanTip, but writes to tv_show_today_info, the label onCalendarSelect
    // also writes.
    private fun showPlanTip2(type:String) {
        when (type) {
            "0" -> {
                tv_show_today_info.setText(planTipInfo[0])
                return
            }
            "1" -> {
                tv_show_today_info.setText(planTipInfo[1])
                return
            }
            "2" -> {
                tv_show_today_info.setText(planTipInfo[2])
                return
            }
            "3" -> {
                tv_show_today_info.setText(planTipInfo[3])
                return
            }
        }
        tv_show_today_info.setText(planTipInfo[0])
    }

    // Reads a seven-character plan from the plant_seven_day_plan extra. A missing extra does
    // nothing, and any other length is logged. The first day's dot shows for any code but "0", and
    // days two to seven only for code "1". Dots are only made visible here, never hidden. The
    // first day's code then sets the plan tip.
    private fun initRedDot() {
        val resultMsgTmp : String? = intent.getStringExtra("plant_seven_day_plan")
        resultMsgTmp?.run {
            if (this.length == 7) {
                val resultMsg = this.toList()
                if (resultMsg[0].toString() != "0") {
                    iv_red_dot_1.visibility = View.VISIBLE
                }
                if (resultMsg[1].toString() == "1") {
                    iv_red_dot_2.visibility = View.VISIBLE
                }
                if (resultMsg[2].toString() == "1") {
                    iv_red_dot_3.visibility = View.VISIBLE
                }
                if (resultMsg[3].toString() == "1") {
                    iv_red_dot_4.visibility = View.VISIBLE
                }
                if (resultMsg[4].toString() == "1") {
                    iv_red_dot_5.visibility = View.VISIBLE
                }
                if (resultMsg[5].toString() == "1") {
                    iv_red_dot_6.visibility = View.VISIBLE
                }
                if (resultMsg[6].toString() == "1") {
                    iv_red_dot_7.visibility = View.VISIBLE
                }
                showPlanTip(resultMsg[0].toString())
            } else {
                Log.w(TAG, "the length of seven day plan != 7")
            }
        }
    }

    // Codes "1" to "3" give dayTipInfo[0] to [2]; any other code gives an empty string.
    private fun dayTipInfoFor7Days(info: String) : String {
        return when (info) {
            "1" -> {
                dayTipInfo[0]
            }
            "2" -> {
                dayTipInfo[1]
            }
            "3" -> {
                dayTipInfo[2]
            }
            else -> {
                ""
            }
        }
    }

    // Codes "1" to "3" give the three circle background drawables; any other code gives 0.
    private fun dayTipColor(info: String) : Int {
        return when (info) {
            "1" -> {
                R.drawable.shape_circle_water
            }
            "2" -> {
                R.drawable.shape_circle_ferli
            }
            "3" -> {
                R.drawable.shape_circle_water_ferli
            }
            else -> {
                0
            }
        }
    }

    // Takes the monthly plan string and shows the seven days starting today. It starts at index
    // (today's day of month - 1) and returns unless at least seven characters remain from there.
    // Example: on the 10th of a 30-day month, the 36-character string gives substring(9) of 27
    // characters, covering the 10th to the 16th. Each non-"0" code shows its dot with its text and
    // background, "0" hides the dot, and any exception is logged.
    private fun initRedDot7Days(resultMsg: String) {
        try {
            if (resultMsg.isEmpty()
                || resultMsg.length > (31+6)) {
                Log.w(TAG, "the length of string is wrong.")
                return
            }

            val todayNumber = getTodayNumber(0)
            val sub1 = Integer.parseInt(todayNumber) - 1
            val substring = resultMsg.substring(sub1)
            if (substring.length < 7) {
                return
            }
            val subMsg1 = substring.substring(0,7).toList()

            if (subMsg1[0].toString() != "0") {
                iv_red_dot_1.visibility = View.VISIBLE
                iv_red_dot_1.setText(dayTipInfoFor7Days(subMsg1[0].toString()))
                iv_red_dot_1.setBackground(getResources().getDrawable(dayTipColor(subMsg1[0].toString())))
            } else {
                iv_red_dot_1.visibility = View.INVISIBLE
            }
            if (subMsg1[1].toString() != "0") {
                iv_red_dot_2.visibility = View.VISIBLE
                iv_red_dot_2.setText(dayTipInfoFor7Days(subMsg1[1].toString()))
                iv_red_dot_2.setBackground(getResources().getDrawable(dayTipColor(subMsg1[1].toString())))
            } else {
                iv_red_dot_2.visibility = View.INVISIBLE
            }
            if (subMsg1[2].toString() != "0") {
                iv_red_dot_3.visibility = View.VISIBLE
                iv_red_dot_3.setText(dayTipInfoFor7Days(subMsg1[2].toString()))
                iv_red_dot_3.setBackground(getResources().getDrawable(dayTipColor(subMsg1[2].toString())))
            } else {
                iv_red_dot_3.visibility = View.INVISIBLE
            }
            if (subMsg1[3].toString() != "0") {
                iv_red_dot_4.visibility = View.VISIBLE
                iv_red_dot_4.setText(dayTipInfoFor7Days(subMsg1[3].toString()))
                iv_red_dot_4.setBackground(getResources().getDrawable(dayTipColor(subMsg1[3].toString())))
            } else {
                iv_red_dot_4.visibility = View.INVISIBLE
            }
            if (subMsg1[4].toString() != "0") {
                iv_red_dot_5.visibility = View.VISIBLE
                iv_red_dot_5.setText(dayTipInfoFor7Days(subMsg1[4].toString()))
                iv_red_dot_5.setBackground(getResources().getDrawable(dayTipColor(subMsg1[4].toString())))
            } else {
                iv_red_dot_5.visibility = View.INVISIBLE
            }
            if (subMsg1[5].toString() != "0") {
                iv_red_dot_6.visibility = View.VISIBLE
                iv_red_dot_6.setText(dayTipInfoFor7Days(subMsg1[5].toString()))
                iv_red_dot_6.setBackground(getResources().getDrawable(dayTipColor(subMsg1[5].toString())))
            } else {
                iv_red_dot_6.visibility = View.INVISIBLE
            }
            if (subMsg1[6].toString() != "0") {
                iv_red_dot_7.visibility = View.VISIBLE
                iv_red_dot_7.setText(dayTipInfoFor7Days(subMsg1[6].toString()))
                iv_red_dot_7.setBackground(getResources().getDrawable(dayTipColor(subMsg1[6].toString())))
            } else {
                iv_red_dot_7.visibility = View.INVISIBLE
            }

            showPlanTip(subMsg1[0].toString())
        } catch (e: Exception) {
            Log.e(TAG, "exception: ${e.message}")
        }
    }

    // Fills the seven-day strip headers: slot k gets the weekday and day of month k-1 days from
    // today in Asia/Shanghai time, with the weekday expanded by cn2En.
    @SuppressLint("SetTextI18n")
    private fun initCalendarData() {
        val day1 = getCurDayOfWeek(0)
        val showDay1 = getTodayNumber(0)
        id_week_1.text = cn2En(day1)
        id_day_1.text = showDay1

        val day2 = getCurDayOfWeek(1)
        val showDay2 = getTodayNumber(1)
        id_week_2.text = cn2En(day2)
        id_day_2.text = showDay2

        val day3 = getCurDayOfWeek(2)
        val showDay3 = getTodayNumber(2)
        id_week_3.text = cn2En(day3)
        id_day_3.text = showDay3

        val day4 = getCurDayOfWeek(3)
        val showDay4 = getTodayNumber(3)
        id_week_4.text = cn2En(day4)
        id_day_4.text = showDay4

        val day5 = getCurDayOfWeek(4)
        val showDay5 = getTodayNumber(4)
        id_week_5.text = cn2En(day5)
        id_day_5.text = showDay5

        val day6 = getCurDayOfWeek(5)
        val showDay6 = getTodayNumber(5)
        id_week_6.text = cn2En(day6)
        id_day_6.text = showDay6

        val day7 = getCurDayOfWeek(6)
        val showDay7 = getTodayNumber(6)
        id_week_7.text = cn2En(day7)
        id_day_7.text = showDay7
    }

    // Builds a new bottom dialog with a NumberPicker on each call. The starting value is the
    // integer shown in the label chosen by mCircleType, so that label must hold an integer, or
    // toInt throws. The width is the screen width less 1 dp, and outside taps do not cancel, so
    // the user leaves through ok or cancel.
    private fun showSelectDialog() {
        dlgWait = Dialog(context, R.style.BottomDialog)
        cv = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_count, null)
        dlgWait.setContentView(cv)

        val tv_close1 = cv.findViewById<TextView>(R.id.tv_bottom_cancel)
        val tv_complete1 = cv.findViewById<TextView>(R.id.tv_bottom_ok)

        val np_1 = cv.findViewById<NumberPicker>(R.id.np_1)

        tv_close1.setOnClickListener(this)
        tv_complete1.setOnClickListener(this)

        val curCircleValue = when (mCircleType) {
            1 -> {
                tv_water_cycle_value.text.toString().toInt()
            }
            2 -> {
                tv_fertilizer_cycle_value.text.toString().toInt()
            }
            else -> {
                0
            }
        }
        initNP(np_1, curCircleValue)

        val layoutParams =
            cv.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        cv.layoutParams = layoutParams
        dlgWait.setCanceledOnTouchOutside(false)
        dlgWait.window!!.setGravity(Gravity.BOTTOM)
        dlgWait.show()
    }

    private fun hideSelectDialog() {
        dlgWait.dismiss()
    }

    // Sets a range of 0 to 180 with wrapping. mCurCircleValue is seeded with the starting value,
    // so pressing ok without scrolling resends the current cycle. The format and value callbacks
    // come back to this activity.
    private fun initNP(np_1: NumberPicker, curValue:Int) {
        np_1.setFormatter(this)
        np_1.setOnValueChangedListener(this)
        np_1.setOnScrollListener(this)
        np_1.maxValue = 180
        np_1.minValue = 0
        np_1.value = curValue
        mCurCircleValue = curValue
        np_1.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS //避免Picker被点击而出现输入法
        np_1.wrapSelectorWheel = true
        setDividerColor(np_1)
    }

    override fun format(value: Int): String {
        return value.toString()
    }

    // Only the latest value is kept; scroll state changes are ignored.
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        mCurCircleValue = newVal
    }

    override fun onScrollStateChange(view: NumberPicker, scrollState: Int) {
    }

    // Sets a right and end margin of 100 px on the picker's params. The cast requires the picker's
    // parent to be a LinearLayout.
    private fun setPickerMargin(picker: NumberPicker) {
        val params = picker.layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, 0, 100, 0)
        params.marginStart = 0
        params.marginEnd = 100
    }

    // Colors the selection divider by setting NumberPicker's private mSelectionDivider field
    // through reflection. getDeclaredField throws NoSuchFieldException when the field does not
    // exist; that is caught and printed, and the default divider stays.
    private fun setDividerColor(picker: NumberPicker) {
        try {
            val field = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
            if (field != null) {
                field.setAccessible(true)
                field.set(picker, ColorDrawable(resources.getColor(R.color.huaJiang2)))
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    //设置分割线的粗细
    private fun setNumberPickerDivider(picker: NumberPicker) {
        // Scans NumberPicker's declared fields for mSelectionDividerWidth and sets it to 100 on
        // this picker. If no field has that name, nothing changes.
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDividerWidth") {
                pf.isAccessible = true
                try {
                    pf.set(picker, 100)
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                break
            }
        }
    }

    private fun showPlantDetail() {
    }

    private fun showPlantGrowData() {
    }

    // Countdown timer whose every tick requests sensor data with APP_SERVER unless mIsStopTimer is
    // set, and counts ticks in nCount; finishing resets nCount to 0. As an inner class it reads
    // and writes the activity's fields directly.
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            System.out.println("onFinish")
            nCount = 0
        }

        override fun onTick(millisUntilFinished: Long) {
            if (!mIsStopTimer) {
               sendRequestToServer(APP_SERVER)
            }
            nCount++
        }
    }
}
