/*
 * Runs one plant's detail screen. onCreate copies the launch extras into fields and views. For
 * plants with a sensor it then loads the history chart, the latest readings and the current
 * season's thresholds, and for every plant it loads the monthly care calendar, the chat group
 * summary and related readings. t1/t2, m1..m4 and l1..l4 store thresholds, curSeason* hold the
 * ones warnings compare against, and the yVals* lists hold one chart entry per time slot.
 * Threshold edits and cycle picks are posted to the server, then sent as messages to
 * HomeFragment's handler; the nested adapter renders the '+'-joined rows of the companion list.
 */
package com.example.yizhihui.function.plantinfo

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.huadian.HuadianItemDetail
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.google.gson.JsonParser
import com.haibin.calendarview.CalendarView
import java.net.URLEncoder
import org.json.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_plant_detail2.*
import java.io.UnsupportedEncodingException
import android.content.Context
import android.widget.TextView
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.example.yizhihui.utils.ToastShow
import com.haibin.calendarview.Calendar
import android.os.Message
import android.view.MotionEvent
import com.example.yizhihui.function.main.HomeFragment
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.event.ScrollFlowerGalleryEvent
import com.example.yizhihui.function.flowergallery.ChatAct
import com.example.yizhihui.function.profile.ProfileFeedbackActivity
import android.support.v4.content.ContextCompat
import org.jetbrains.anko.textColor
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import android.graphics.drawable.ColorDrawable
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.github.kittinunf.fuel.core.Response
import com.github.mikephil.charting.charts.LineChart
import com.example.yizhihui.utils.MyMarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import android.annotation.SuppressLint
import com.example.yizhihui.utils.RoundImageView
import com.example.yizhihui.utils.Util
import com.google.gson.JsonArray

/**
 * Implements the NumberPicker value, scroll and format callbacks for the cycle picker dialog, and
 * the CalendarView select and year callbacks for the care calendar. Views registered with this as
 * click listener all arrive in onClick.
 */
class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener,
        NumberPicker.OnScrollListener, NumberPicker.Formatter, CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener {

    private val TAG = "PlantDetail2"
    /**
     * mSensorId and plantID both take the plant_id extra. getHistoryRecord sends mSensorId as
     * sensorId; every other request sends plantID.
     */
    private var mSensorId = ""
    /**
     * Becomes "1" only when the plant_has_sensor extra is "1". It gates the sensor requests in
     * initData, the mail click target, and the refresh of readings after thresholds are saved.
     */
    private var bHasSensor = "0"
    private var plantID = ""
    private var plantID2 = ""
    private var plantID3 = ""
    private var plantID4 = ""
    private var url2 = ""
    private var url3 = ""
    private var url4 = ""
    private var plantName = ""
    private var mPlantIcon = ""
    /**
     * Set from plant_input_type. "3" makes setUserId use the intent's user id and makes chart
     * selection show plain labels instead of warnings. "5" hides editing and calendar sections,
     * and "0"/"4" choose the info row text.
     */
    private var mInputtype = ""
    private var mUserId = ""
    private var mUserName = ""
    /**
     * Filled by handleGroupInfo from the GetFlowerGroup reply and passed to ChatAct when the group
     * row is clicked.
     */
    private var mGroupId = ""
    /**
     * 1 selects the watering cycle and 2 the fertilizing cycle. The ll_ation clicks set it before
     * showSelectDialog; showSelectDialog, setCircle and setMsgToActivity read it.
     */
    private var mCircleType = 1
    /**
     * Sent as the flag parameter of RequestSensorData.
     */
    private val APP_SERVER = 1
    /**
     * Warning codes from RequestSensorData, "0" none, "1" low, "2" high per the comment there.
     * Only temperature acts on "2".
     */
    private var bMoistureWarning = "0"
    private var bLightWarning = "0"
    private var bTemperWarning = "0"
    /**
     * 0..3 for spring..winter, set by the season tabs. modifyGrowData and setCurWarningValue read
     * it to decide which m/l pair is current.
     */
    private var mSeasonType = 0
    /**
     * Type keys passed to showTMLWarning and showTMLOK to pick the temperature, moisture, light or
     * fertilizer tip view.
     */
    private val TYPE_T = "1"
    private val TYPE_M = "2"
    private val TYPE_L = "3"
    private val TYPE_F = "4"

    // 春夏秋冬四季
    private var curSeasonT1 = "0"
    /**
     * curSeasonT1/T2 and curSeasonM/L are the thresholds setTMLWarning compares chart values
     * against. setTML and setCurWarningValue copy them from t1/t2 and from the selected season's m
     * and l.
     */
    private var curSeasonT2 = "0"
    private var curSeasonM = "0"
    private var curSeasonL = "0"

    // 参数变量 - 调整后
    private val valArrayTML: ArrayList<DataClassTML> = ArrayList()

    // 液肥最小最大
    private val VALUE_F_MIN = 200
    /**
     * Conductivity bounds used by fertilizerOKOrWarning, both inclusive. mCurValue_f stays -1
     * until a valid fertilizer value arrives, and negative values leave the fertilizer tip
     * unchanged.
     */
    private val VALUE_F_MAX = 3000
    private var mCurValue_f = -1

    /**
     * The layout is set before super.onCreate, so it exists by the time the base class's onCreate
     * runs. initViewAndEvent comes before initData, so the text watchers already see the values
     * that setTML later writes into the threshold fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_detail2)
        super.onCreate(savedInstanceState)
        initDataOnly()
        initViewAndEvent()
        initData()
    }

    /**
     * Seeds four DataClassTML entries, index 0..3, with the same default low, high, moisture and
     * light strings.
     */
    private fun initDataOnly() {
        for (i in 0..3) {
            valArrayTML.add(DataClassTML(i, "5", "35", "5", "25000"))
        }
    }

    /**
     * initDataIntent must run before the requests, because it sets bHasSensor, plantID, mInputtype
     * and the t/m/l thresholds that the checks and request bodies below read.
     */
    private fun initData() {
        val wm = this.windowManager
        val width = wm.defaultDisplay.width

        val pic = findViewById<ImageView>(R.id.iv_plant_image)
        // Integer math keeps a 3:4 box under the screen width less 40 px; a width of 1080 gives
        // (1080 - 40) * 3 / 4 = 780.
        val new_height = (width - 40) * 3/ 4
        pic.layoutParams.height = new_height
        initDataIntent()
        initMonthCalender()
        // Sensor-only work: the history chart (type "0", 72 slots), the live readings, and the
        // season tab that loads thresholds into the edit fields.
        if (bHasSensor == "1") {
            getHistoryRecord("0")
            sendRequestToServer(APP_SERVER)
            initWarningData()
        }
        // The calendar, group and reading requests are issued for every plant, and each reply
        // updates only its own views.
        getMonthlyCalendar(GlobalValues.getCurYearMonthDay2())
        getFlowerGroup()
        getRelatedArticle()
    }

    /**
     * Posts GetPlantDetailRelatedReading. On HTTP 200 and retVal "1", the resultMsg string goes to
     * parseRelatedArticle. Any other retVal goes to handleErrMsg, prefixed with a method name
     * taken from the current stack. The try only covers building and posting the request; the
     * handler lambda runs when Fuel delivers the response.
     */
    private fun getRelatedArticle() {
        try{
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetPlantDetailRelatedReading" +
                            "&userId=" + setUserId() +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&plantId=" + URLEncoder.encode(plantID, "UTF-8"))
                    .response{ request, response, result ->
                        when{
                            // Non-200 replies go to showResponseMsg without the body being parsed.
                            response.statusCode != 200 -> GlobalValues.showResponseMsg(response, this@PlantDetail2)

                            else -> {
                                // The body is read as a JSON object; retVal must be present or
                                // getString throws inside the handler.
                                val resultStr = String(response.data)
                                val retVal = Json(resultStr).obj().getString("retVal")
                                when (retVal){
                                    "1" -> {
                                        val resultMsg = JSONObject(resultStr).optString("resultMsg")
                                        parseRelatedArticle(resultMsg)
                                    }
                                    else -> {
                                        val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                        val content = "${Thread.currentThread().stackTrace[2].methodName}:$errMsg"
                                        GlobalValues.handleErrMsg(retVal, content, this@PlantDetail2)
                                    }
                                }
                            }
                        }
                    }
        }catch (e : Exception) {
            e.message
        }
    }

    /**
     * Rebuilds the shared companion list as '+'-joined rows of six fields. A plant row
     * "9+imageId+habit+++" comes first when the plant has an image, then one row per related
     * reading as type+id+title+imgs+content+url. The adapter and initView split on '+' and read
     * fields by position, so the field order here must match theirs.
     */
    private fun parseRelatedArticle(resultMsg: String) {
        try {
            // The list is cleared first, so repeated replies never duplicate rows.
            list!!.clear()
            var plantdetail = JSONObject(resultMsg).optString("plantDetail")
            var relatedreading = JSONObject(resultMsg).optString("relatedReadings")
            var imageId = JSONObject(plantdetail).optString("plantImageId")
            var habit = JSONObject(plantdetail).optString("growthHabit")
            if (imageId.isNotEmpty()) {
                // The three trailing '+' pad the row to six fields; imageId 12 and habit h split
                // into ["9","12","h","","",""].
                var info = "9+"+imageId+"+"+habit+"+++"
                list!!.add(info)
            }
            var parse = JsonParser()
            // relatedReadings is parsed as a Gson array. A non-array value throws and is printed,
            // leaving the list empty and the view untouched.
            var reading = parse.parse(relatedreading).asJsonArray
            var count = reading.size()
            // Each element is re-parsed as an org.json object; missing keys become empty fields
            // through optString.
            for (i in 0 until count) {
                var category = JSONObject(reading.get(i).toString())
                var info = category.optString("type") + "+" + category.optString("id") + "+" + category.optString("title") +
                        "+" + category.optString("imgs") +"+"+ category.optString("content")+"+"+ category.optString("url")
                list!!.add(info)
            }
            // The RecyclerView is only set up when at least one row exists.
            if (list!!.isNotEmpty()) {
                initView()
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Creates a vertical list with a new adapter over the shared list each time it is called. A
     * plant row (first field "9") opens plant_detail.aspx for plantID in HuadianItemDetail. Any
     * other row opens its sixth field, the url, through goPlantDetail.
     */
    private fun initView() {
        mRecyclerView = findViewById(R.id.rv_related_articles)
        // A fresh layout manager is made on every call along with the adapter.
        val layoutManager = LinearLayoutManager(this@PlantDetail2)
        layoutManager.orientation = OrientationHelper.VERTICAL
        mRecyclerView?.layoutManager = layoutManager
        adapter = KotlinRecycleAdapter(this@PlantDetail2, list)
        mRecyclerView?.adapter = adapter
        adapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener{
            override fun onItemClickListener(position: Int) {
                // Empty rows are ignored.
                if (list!![position].length == 0) {
                    return
                }
                Log.i(TAG, "position = " + position)
                var parts = list!![position].split("+")
                if (parts[0] == "9") {
                    // The plant page is built from URL_VALUE and plantID rather than from the
                    // row's fields.
                    var url = "${GlobalValues.URL_VALUE}plant_detail.aspx?type=2&id=${plantID}&nav=true"
                    var intent = Intent(this@PlantDetail2.context, HuadianItemDetail::class.java)
                    intent.putExtra("huadian_url", url)
                    startActivity(intent)
                }else {
                    goPlantDetail(parts[5])
                }
            }
        })
    }

    /**
     * The relative url from the reading row is joined to URL_VALUE and passed as huadian_url.
     */
    private fun goPlantDetail(url: String) {
        var intent = Intent(context, HuadianItemDetail::class.java)
        intent.putExtra("huadian_url", GlobalValues.URL_VALUE + url)
        startActivity(intent)
    }

    // Open the current season's settings; unknown seasons fall back to spring
    private fun initWarningData() {
        // The season comes from GlobalValues.getCurSeason. Each click* method stores it in
        // mSeasonType and loads that season's values into the edit fields and curSeason
        // thresholds.
        mSeasonType = GlobalValues.getCurSeason()
        Log.i(TAG, "initWarningData: mSeasonType = $mSeasonType")
        when (mSeasonType) {
            0 -> clickSpring()
            1 -> clickSummer()
            2 -> clickAutumn()
            3 -> clickWinter()
            else -> clickSpring()
        }
    }

    /**
     * Posts GetFlowerGroup for plantID. Success passes groupId, plantName, userCount and
     * userHeadImageList from resultMsg to handleGroupInfo. Error handling is the same as in
     * getRelatedArticle.
     */
    private fun getFlowerGroup() {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetFlowerGroup" +
                            "&userId=" + setUserId() +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&plantId=" + URLEncoder.encode(plantID, "UTF-8"))
                    .response { request, response, result ->
                        when {
                            response.statusCode != 200 -> GlobalValues.showResponseMsg(response, context!!)

                            else -> {
                                val resultStr = String(response.data)
                                val retVal = Json(resultStr).obj().getString("retVal")
                                when (retVal) {
                                    "1" -> {
                                        val resultMsg = Json(resultStr).obj().getString("resultMsg")
                                        // optString gives an empty string for a missing key, and
                                        // handleGroupInfo treats an image list of two characters
                                        // or fewer as empty.
                                        var groupId = Json(resultMsg).obj().optString("groupId")
                                        var plantName = Json(resultMsg).obj().optString("plantName")
                                        var userCount = Json(resultMsg).obj().optString("userCount")
                                        var userImageList = Json(resultMsg).obj().optString("userHeadImageList")
                                        handleGroupInfo(groupId, plantName, userCount, userImageList)
                                    }
                                    else -> {
                                        val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                        val content = "${Thread.currentThread().stackTrace[2].methodName}:$errMsg"
                                        GlobalValues.handleErrMsg(retVal, content, context!!)
                                    }
                                }
                            }
                        }
                    }
        } catch (e: java.lang.Exception) {
            e.message
        }
    }

    // 传感器数据
    private val T = arrayOf("温度正常", "温度过高", "温度过低")
    /**
     * Tip texts indexed by showTMLWarning and showTMLOK. Index 0 is the normal text and 1 and 2
     * are warnings; M and L have only one warning entry each.
     */
    private val M = arrayOf("湿度正常", "湿度过低")
    private val L = arrayOf("光照正常", "光照过高")
    private val F = arrayOf("肥力正常", "肥力过高", "肥力过低")
    /**
     * planTipInfo[0..3] match the day codes '0'..'3' of the monthly calendar string. dayTipInfo
     * holds the scheme text put on marked days for codes 1..3, and dayTipInfo() maps that text
     * back to planTipInfo.
     */
    private val planTipInfo = arrayOf("今日无养护任务", "今天是浇水日", "今日是施肥日",
            "今天是浇水和施肥日")
    private val dayTipInfo = arrayOf("水", "肥", "兼")

    // 数据包
    private val yValsDayT: ArrayList<Entry> = ArrayList()
    /**
     * Chart buffers hold one entry per time slot and are sized by copyTLMData2other. yValsDayL
     * holds light compressed by changeLightValue for plotting, yValsDayL_bak the clamped raw lux
     * shown as text, and yValsDayWords the text per slot.
     */
    private val yValsDayM: ArrayList<Entry> = ArrayList()
    private val yValsDayL: ArrayList<Entry> = ArrayList()
    private val yValsDayL_bak: ArrayList<Entry> = ArrayList()
    private val yValsDayWords: ArrayList<DataWordsContent> = ArrayList()
    /**
     * Labels for the marker view, appended by setTextLableTime.
     */
    private val timeHourAndMinute: ArrayList<String> = ArrayList()
    /**
     * The slot currently highlighted. It starts at 36, and the chart listeners keep it within
     * 0..71.
     */
    private var selectedIndex = 12 * 3

    /**
     * Thresholds from the intent. t1/t2 are the low and high temperature shared by all seasons;
     * m1..m4 and l1..l4 are moisture and light for spring, summer, autumn and winter, matching the
     * parameter names setGrowData sends.
     */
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

    /**
     * Created by initView each time related readings are parsed.
     */
    private var adapter: KotlinRecycleAdapter? = null

    /**
     * The cycle value picked in the number picker, 0..180. initNP seeds it and onValueChange
     * updates it.
     */
    private var mCurCircleValue = 0
    /**
     * mCurDay is 0 until a month change, then 2 for the current month and 1 for any other;
     * initMonthCalenderData shows day 1's plan when it is 1. mCurYear/mCurMonth are the month the
     * calendar marks are placed in.
     */
    private var mCurDay = 0
    private var mCurMonth = 0
    private var mCurYear = 0
    /**
     * The year shown in the header and opened in the year selector.
     */
    private var mYear = 0

    /**
     * Horizontal bounds of the chart content area and the width of one slot. getLineChartSize sets
     * them, and onChartTranslate uses them to turn a touch x into a slot.
     */
    private var xLeft: Float = 0.toFloat()
    private var xMiddle: Float = 0.toFloat()
    private var xRight: Float = 0.toFloat()
    private var piece: Float = 0.toFloat()

    /**
     * Assigned by setHighlight when chart data loads and by value selection; holds the last
     * highlighted point.
     */
    private lateinit var mLastHighlight: Highlight

    /**
     * list and mRecyclerView live in the companion object, so every PlantDetail2 instance shares
     * them.
     */
    companion object {

        private var list: ArrayList<String>? = ArrayList()
        private var mRecyclerView: RecyclerView? = null

        /**
         * Starts this activity with the given bundle copied into the intent extras. The keys
         * initDataIntent reads, such as plant_id and plant_has_sensor, must be in it.
         */
        fun goToThisActivity(context: Context, bundle: Bundle){
            val intent = Intent(context,PlantDetail2::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    // imageList arrives as "[id1,id2,...]"; up to six member head images are shown
    private fun handleGroupInfo(groupId: String, plantName: String, userCount: String, imageList: String) {
        // A list of two characters or fewer, such as "[]", leaves every head hidden. The brackets
        // are stripped and the rest split on commas, so "[11,12,13]" reveals three heads, each
        // loaded from URL_GET_PATH as a 50×50 circle crop. Seven or more ids are only logged.
        mGroupId = groupId
        tv_person_count.text = userCount
        tv_plant_comm_group_name.text = "${plantName}交流群"
        if (imageList.length <= 2) {
            return
        }
        try {
            // Ids are used as they appear between the commas, with no trimming.
            val imageIds = imageList.substring(1, imageList.length - 1).split(",")
            // One CircleCrop option set is shared by every load below.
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

    /**
     * Returns the URL-encoded user id for request bodies: the intent's user_id when mInputtype is
     * "3", otherwise the logged-in id. The checked encoding exception is declared, so callers call
     * this inside their try blocks.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun setUserId(): String {
        val encodedUserId = if (mInputtype == "3") {
            URLEncoder.encode(mUserId, "UTF-8")
        } else {
            URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
        }
        return encodedUserId
    }

    private lateinit var numberPickerTime: NumberPicker
    private lateinit var dialog: Dialog
    private lateinit var calendarView: CalendarView
    private lateinit var numberPickerSensorId: NumberPicker
    private lateinit var flag_data_history: String

    /**
     * Only logs. The values 0, 1 and 2 are NumberPicker's idle, touch-scroll and fling states.
     */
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
        // Pads single digits across the picker's 0..180 range; 7 shows as "07" and 12 as "12".
        return if (value < 10) "0$value" else "$value"
    }

    /**
     * Posts RequestSensorData for plantID with flag APP_SERVER and shows the returned temperature,
     * moisture, light and fertilizer in the reading fields. Temperature codes "1" and "2" map to
     * showTMLWarning flags 1 and 2, while moisture and light only act on "1". Code "0" leaves a
     * tip as it is. initData calls it, and so does setMsgToActivity4 after thresholds are saved.
     */
    private fun sendRequestToServer(flag:Int){
        try{
            Fuel.post(GlobalValues.URL_PATH).body("operationCode=RequestSensorData&userId="+setUserId()+"&userToken="+ URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")+"&flag="+URLEncoder.encode(flag.toString(),"UTF-8")+"&sensorId="+URLEncoder.encode(plantID,"UTF-8")).response{ request, response, result ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response,this@PlantDetail2)
                } else {
                    // The body is decoded again for each field read; retVal and resultMsg must
                    // both be present.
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
                            // showTMLWarning ignores the flag for moisture and light and always
                            // shows their single warning text.
                            if(bMoistureWarning == "1") showTMLWarning(TYPE_M,1)
                            if(bLightWarning == "1") showTMLWarning(TYPE_L,1)
                            // Values are shown exactly as sent, with units appended.
                            findViewById<TextView>(R.id.tv_T_value).text = temper+"°C"
                            findViewById<TextView>(R.id.tv_M_value).text = moisture+"%"
                            findViewById<TextView>(R.id.tv_L_value).text = light+"lx"
                            // A missing or "-1" fertilizer value shows "--" and resets the tip
                            // label. A present value must be an integer and updates mCurValue_f,
                            // which later setTMLWarning runs read. No fertilizer warning is set
                            // here.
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


    /**
     * Copies the launch extras into fields and views. Extras read through ?.let keep their field
     * defaults when absent. plant_has_sensor is read before plant_input_type because the input
     * type branch checks bHasSensor.
     */
    private fun initDataIntent(){
        var intent = intent
        intent.getStringExtra("plant_has_sensor")?.let {
            if(it == "1"){
                bHasSensor = "1"
                // With a sensor, the readings, history, threshold editor and second cycle panel
                // show and the first cycle panel hides; without one, the reverse.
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
        // "3" hides the threshold editor and the more-history link. "5" hides the editor,
        // calendar, group and info rows. "0" and "4" only set the info row text according to
        // sensor presence, and other values change nothing here.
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
        // user_id is used by setUserId only when the input type is "3".
        intent.getStringExtra("user_id")?.let {
            mUserId = it
        }
        intent.getStringExtra("user_name")?.let {
            mUserName = it
        }
        // The same id is used as mSensorId for history, and as plantID for every other request and
        // for the numeric arg1 of the home messages.
        intent.getStringExtra("plant_id")?.let {
            mSensorId = it
            plantID = it
        }

        // The title shows the extra as given; handleGroupInfo builds the group name from the
        // server's plantName instead.
        intent.getStringExtra("plant_name")?.let {
            findViewById<TextView>(R.id.tv_plant_name).text = it
        }
        // The icon id is appended to URL_GET_PATH with a 500×500 size request.
        mPlantIcon = intent.getStringExtra("plant_icon")

        mPlantIcon?.let {
            val img_path = GlobalValues.URL_GET_PATH+mPlantIcon+"&width=500&height=500"
            Glide.with(this).load(img_path).into(findViewById<ImageView>(R.id.iv_plant_image))
        }

        // These initial readings stay until RequestSensorData replies or the chart selects a slot.
        intent.getStringExtra("plant_t")?.let {
            findViewById<TextView>(R.id.tv_T_value).text = it+"°C"
        }
        intent.getStringExtra("plant_m")?.let {
            findViewById<TextView>(R.id.tv_M_value).text = it+"%"
        }
        intent.getStringExtra("plant_l")?.let {
            findViewById<TextView>(R.id.tv_L_value).text = it+"lx"
        }
        // A fertilizer value other than empty or "-1" must be an integer. It sets mCurValue_f, and
        // fertilizerOKOrWarning sets the fertilizer tip from it.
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
        // Both label pairs get the same value; showSelectDialog later parses the first label as an
        // Int.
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
            // For temperature, "0" or empty shows normal, and any other value is parsed as the
            // showTMLWarning flag.
            if(it == "0" || it.length <= 0){
                showTMLOK(TYPE_T)
            } else {
                showTMLWarning(TYPE_T,it.toInt())
            }
        }
        //plant_warning_m = 1 偏低 plant_warning_m = 2 偏高
        intent.getStringExtra("plant_warning_m")?.let {
            // Moisture and light treat only "0" as normal. Any other value must still parse as an
            // integer even though showTMLWarning ignores it for these types.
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
            // Threshold strings stay "0" when an extra is missing. setTML later copies them into
            // the edit fields and curSeason values.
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

    // Members used here but declared in other parts of the class:
    //   private fun setGrowData()
    //   private fun disableFocus()
    //   private fun initLineChartListener()
    //   private fun showTMLWarning(type: String, flag: Int)
    //   private fun showTMLOK(type: String)
    //   private fun getMonthlyCalendar(date: String)
    private fun fertilizerOKOrWarning(valueF: Int) {
        // Classifies conductivity against 200..3000 inclusive. 3500 gives flag 1 and F[1], 150
        // gives flag 2 and F[2], and 800 shows F[0]. Negative values such as the initial -1 match
        // no branch and leave the tip unchanged.
        Log.i(TAG,"fertilizerOKOrWarning: cur value f = "+valueF)
        if (valueF > VALUE_F_MAX){
            showTMLWarning(TYPE_F, 1)
        }else if (valueF < VALUE_F_MIN && 0 <= valueF){
            showTMLWarning(TYPE_F, 2)
        }else if (VALUE_F_MIN <= valueF && VALUE_F_MAX >= valueF){
            showTMLOK(TYPE_F)
        }
    }

    /**
     * Shows today's date in the header, opens the year selector when the month/day text is tapped,
     * and jumps back to today from fl_current. mYear, mCurYear and mCurMonth start at the
     * calendar's current year and month, which the getMonthlyCalendar reply uses to place marks.
     */
    private fun initMonthCalender() {
        val calendarView = findViewById<CalendarView>(R.id.calendarView)
        val tv_month_day = findViewById<TextView>(R.id.tv_month_day)
        val tv_lunar = findViewById<TextView>(R.id.tv_lunar)
        val tv_year = findViewById<TextView>(R.id.tv_year)

        // The header is switched to year mode; onCalendarSelect restores the lunar and year texts
        // when a day is picked.
        tv_month_day.setOnClickListener {
            calendarView.showYearSelectLayout(mYear)
            tv_lunar.visibility = View.GONE
            tv_year.visibility = View.GONE
            tv_month_day.text = mYear.toString()
        }

        findViewById<FrameLayout>(R.id.fl_current).setOnClickListener {
            calendarView.scrollToCurrent()
        }

        // This activity receives day selection and year change callbacks.
        calendarView.setOnCalendarSelectListener(this)
        calendarView.setOnYearChangeListener(this)


        // mCurDay is left at 0 here, so the first calendar reply shows today's plan.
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
                // Records whether the month shown is the current one (2) or another (1), so
                // initMonthCalenderData knows which day's plan text to show.
                mCurDay = if (month == calendarView.curMonth){
                    2
                }else{
                    1
                }
                // The month is sent without zero padding, joined to the year by '-'.
                getMonthlyCalendar("$year"+"-"+"$month")
            }
        })

    }

    /**
     * Updates the header with the picked day's month/day, year and lunar text and sets the plan
     * tip from the day's scheme. Days marked by initMonthCalenderData carry a dayTipInfo text, and
     * unmarked days give planTipInfo[0]. calendar is dereferenced with !!, so a null selection
     * throws.
     */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        val tv_lunar = findViewById<TextView>(R.id.tv_lunar)
        val tv_year = findViewById<TextView>(R.id.tv_year)
        val tv_month_day = findViewById<TextView>(R.id.tv_month_day)
        val tv_show_today_info = findViewById<TextView>(R.id.tv_show_today_info)

        // Restores the two texts hidden by the year selector click.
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

    /**
     * Maps scheme text back to plan text: dayTipInfo[0..2] give planTipInfo[1..3], and anything
     * else gives planTipInfo[0]. The function shares its name with the array; call syntax picks
     * the function and index syntax the property.
     */
    private fun dayTipInfo(info:String) : String{
        return when(info){
            dayTipInfo[0] -> planTipInfo[1]
            dayTipInfo[1] -> planTipInfo[2]
            dayTipInfo[2] -> planTipInfo[3]
            else -> planTipInfo[0]
        }
    }


    /**
     * Every listed view sends its clicks to onClick, which dispatches by id; ids without a branch
     * there only log. The text and chart listeners are attached here, before initData fills any
     * field or chart.
     */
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

    /**
     * Adds range guards and Done handling to the four threshold fields.
     */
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

            // Empty text is allowed while typing. Text that is not an integer, such as a lone "-"
            // before a negative number, throws in toInt and is kept without a message.
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) return
                    val value = s.toString().toInt()
                    // Out-of-range text is replaced with t1, the stored low value. Setting the
                    // text fires this watcher again with t1, which passes when t1 is within
                    // -10..50.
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
                    // This field only checks the upper bound of 50; values above it revert to t2.
                    if (value > 50) {
                        et_t_high.text = Editable.Factory.getInstance().newEditable(t2)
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
                    // Values over 100 revert to m1.
                    if (value > 100) {
                        et_m_value.text = Editable.Factory.getInstance().newEditable(m1)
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
                    // Lux above 100000 reverts to l1.
                    if (value > 100000) {
                        et_l_value.text = Editable.Factory.getInstance().newEditable(l1)
                        ToastShow.showToastDlg("光照范围0至100000", context)
                    }
                } catch (e: Exception) {

                }
            }
        })

        // Each field saves through setGrowData2Server. Returning false leaves the editor action to
        // its default handling.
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

    /**
     * Only IME_ACTION_DONE saves; Next and other actions do nothing here.
     */
    private fun setGrowData2Server(actionId: Int) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            modifyGrowData()
        }
    }

    /**
     * Validates and stores the edited thresholds, posts them, and then makes the fields
     * non-focusable again.
     */
    private fun modifyGrowData() {

        // t1 and t2 take the field text before validation runs.
        t1 = findViewById<EditText>(R.id.et_t_low).text.toString()
        t2 = findViewById<EditText>(R.id.et_t_high).text.toString()

        // Both temperatures must parse as integers, and low must not exceed high: 30 and 20 is
        // rejected, 20 and 30 accepted. A rejection returns before moisture, light or the server
        // are touched.
        if (t1!!.toIntOrNull() == null || t2!!.toIntOrNull() == null) {
            ToastShow.showToastDlg("温度值范围-10至50", this)
            return
        }
        if (t1!!.toInt() > t2!!.toInt()){
            ToastShow.showToastDlg("温度左侧值大于右侧值，\n请重新设置",this)
            return
        }

        val et_m_value = findViewById<EditText>(R.id.et_m_value)
        val et_l_value = findViewById<EditText>(R.id.et_l_value)

        // mSeasonType picks which season's humidity and light values are stored
        when(mSeasonType){
            // Only the shown season's moisture and light pair is updated; the other three keep
            // their values and are sent unchanged. Spring also refreshes curSeasonM/L here, while
            // the other seasons get theirs from setCurWarningValue after the server accepts.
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


        // Logs all ten values in the order setGrowData sends them.
        Log.i(TAG,"params: $t1-$t2:$m1-$m2-$m3-$m4:$l1-$l2-$l3-$l4")

        // All ten values are posted even when only one changed.
        setGrowData()

        disableFocus()

    }

    // Sends the growth settings to the server, reacts to chart selection and
    // touch, and shows the temperature, moisture, light and fertilizer warnings.
    private fun setGrowData() {
        // Posts ModifyTLMParam with t1/t2 and the four seasonal light and moisture values, always
        // as the logged-in user. On retVal "1" the saved values become the current thresholds and
        // the home screen is notified; other retVals go to handleErrMsg.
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
                        // The body is decoded once and reused for retVal and errMsg.
                        val bodyText = String(response.data)
                        var retVal: String = Json(bodyText).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                // The thresholds used for warnings change only after the server
                                // confirms the save.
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

    /**
     * Makes the saved values the ones setTMLWarning compares against: temperature from t1/t2, and
     * moisture and light from the pair selected by mSeasonType.
     */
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

    /**
     * Shows a success toast and sends message what=4 to HomeFragment's handler when one exists.
     * arg1 is plantID as an Int, so plantID must be numeric. The define_* extras are added to this
     * activity's own intent, so msg.data carries them along with all launch extras. With a sensor,
     * live readings are requested again.
     */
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
        // No message is sent when the handler is null.
        mHomeMsgHandler?.sendMessage(msg)
        if (bHasSensor == "1")
        sendRequestToServer(APP_SERVER) }

    /**
     * Clears focus and makes all four threshold fields non-focusable, so only the rl_* clicks in
     * onClick make one editable again.
     */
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

    /**
     * Links chart interaction to the readings shown. Tapping a point or dragging across the chart
     * selects a slot and calls setTextAndWarning for it.
     */
    private fun initLineChartListener() {
        lineChart2.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e == null) return
                selectedIndex = e.x.toInt()
                // A selection outside 0..71 falls back to slot 0.
                if (selectedIndex < 0 || selectedIndex > 71)selectedIndex = 0
                // A null highlight keeps the previous one.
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
                // The drag x is clamped to the content area and then turned into a slot. With
                // xLeft 20, xRight 740 and piece (720 + 1) / 72 ≈ 10.01, x = 380 gives (380 - 20)
                // / 10.01 ≈ 35.96, truncated to slot 35.
                var x = if (me != null) me.x else 0f
                if (me != null) {
                    if (me.x < xLeft) x = xLeft
                    if (me.x > xRight) x = xRight
                }
                // A null event uses x = 0, which the clamp below turns into slot 0.
                selectedIndex = ((x - xLeft) / piece).toInt()

                // Drag positions past either end stick to slot 0 or 71, whereas value selection
                // resets to 0.
                if (selectedIndex < 0 || selectedIndex > 71)
                    selectedIndex = if (selectedIndex < 0) 0 else 71

                // The highlight sits on dataset 0, the temperature line, at this slot's
                // temperature; yValsDayT must hold at least 72 entries.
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

    /**
     * Shows the slot's temperature, moisture and text, and raw lux from yValsDayL_bak rather than
     * the compressed chart value.
     */
    private fun setTextAndWarning(i: Int) {
        val i_t = yValsDayT[i].y
        val i_m = yValsDayM[i].y
        // Raw lux is kept apart because yValsDayL holds the 0..100 display scale.
        val i_l = yValsDayL_bak[i].y
        tv_T_value.text = "$i_t"+"°C"
        tv_M_value.text = "$i_m"+"%"
        tv_L_value.text = "$i_l"+"lx"
        tv_flower_say_content.text = yValsDayWords[i].content
        // Input type "3" resets the tips to plain labels, "5" leaves them, and all other types
        // recompute warnings for this slot.
        if (mInputtype == "3") {
            tv_t_tip.text = "温度"
            tv_m_tip.text = "湿度"
            tv_l_tip.text = "光照"
            tv_f_tip.text = "肥力"
        } else if (mInputtype == "5") {
        } else
            setTMLWarning(i_t, i_m, i_l)
    }

    /**
     * Compares a slot's values with the current season thresholds. t above curSeasonT2 shows T[1]
     * and below curSeasonT1 shows T[2]: thresholds 5 and 35 with t = 38 give T[1]. m below
     * curSeasonM and l above curSeasonL show their warnings. A threshold that does not parse as a
     * number throws, and the checks after it are skipped.
     */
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
            // Fertilizer is rechecked from the last mCurValue_f, not from the slot.
            fertilizerOKOrWarning(mCurValue_f)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets a warning text and colour. Temperature and fertilizer pick their text by flag 1 or 2;
     * for any other flag they keep the previous text but still switch to the warning colour.
     * Moisture and light ignore the flag.
     */
    private fun showTMLWarning(type: String, flag:Int) {
        if (type == TYPE_T) {
            if (flag == 1) {
                tv_t_tip.text = T[1]
            } else if (flag == 2) {
                tv_t_tip.text = T[2]
            }
            // resources.getColor without a theme argument reads the colour resource directly.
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

    /**
     * Restores the normal text at index 0 and the notWarning colour for the given type.
     */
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

    private lateinit var protocolDlg: Dialog
    private lateinit var ferliziterTipDlg: Dialog

    /**
     * Dispatches the clicks of every view registered with this listener, after the base class has
     * handled the click.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_title_back -> {
                finish()
            }
            R.id.rl_more_history -> {
                moreHistoryData()
            }
            // Input types "0"/"4" open feedback of type "1" when there is a sensor, or
            // MailFromFlowersActivity when there is none.
            R.id.iv_flower_mail, R.id.tv_mail_flower -> {
                if (mInputtype == "0" || mInputtype == "4") {
                    if(bHasSensor == "1"){
                        val intent = Intent(this, ProfileFeedbackActivity::class.java)
                        intent.putExtra("feedback_type", "1")
                        startActivity(intent)
                    }
                    else{
                        val intent = Intent(this, MailFromFlowersActivity::class.java)
                        startActivity(intent)
                    }
                } else if (mInputtype == "3") {
                    // Type "3" posts a ScrollFlowerGalleryEvent and closes this screen.
                    post(ScrollFlowerGalleryEvent())
                    finish()
                }
            }
            R.id.tv_header_help -> {
                showHelpTipDlg()
            }
            R.id.tv_spring -> {
                clickSpring()
            }
            R.id.tv_summer -> {
                clickSummer()
            }
            R.id.tv_winter -> {
                clickWinter()
            }
            R.id.tv_autumn -> {
                clickAutumn()
            }
            R.id.btn_agree -> {
                hideHelpTipDlg()
            }
            R.id.rl_feliiserize_tip -> {
                showFerliziterTipDlg()
            }
            R.id.tv_ferliziter_agree -> {
                hideFerliziterTipDlg()
            }

            // Passes the group id, plus the name and count currently shown, as set by
            // handleGroupInfo.
            R.id.rl_plant_comm_group -> {
                val strCommunity = findViewById<TextView>(R.id.tv_plant_comm_group_name).text.toString()
                val strNumber = findViewById<TextView>(R.id.tv_person_count).text.toString()
                ChatAct.start(this.context, mGroupId, strCommunity, strNumber)
            }

            // Each rl_* row first locks all four fields and then makes only its own field
            // focusable.
            R.id.rl_t_high -> {
                disableFocus()
                findViewById<EditText>(R.id.et_t_high).requestFocus()
                findViewById<EditText>(R.id.et_t_high).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_t_high).isFocusable = true
            }

            R.id.rl_t_low -> {
                disableFocus()
                findViewById<EditText>(R.id.et_t_low).requestFocus()
                findViewById<EditText>(R.id.et_t_low).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_t_low).isFocusable = true
            }

            R.id.rl_m_value -> {
                disableFocus()
                findViewById<EditText>(R.id.et_m_value).requestFocus()
                findViewById<EditText>(R.id.et_m_value).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_m_value).isFocusable = true
            }

            R.id.rl_l_value -> {
                disableFocus()
                findViewById<EditText>(R.id.et_l_value).requestFocus()
                findViewById<EditText>(R.id.et_l_value).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_l_value).isFocusable = true
            }

            R.id.ll_ation1, R.id.ll_ation2 -> {
                // mCircleType must be set before showSelectDialog, which reads the matching cycle
                // label to seed the picker.
                mCircleType = 1
                showSelectDialog()
            }

            R.id.ll_ation3, R.id.ll_ation4 -> {
                mCircleType = 2
                showSelectDialog()
            }

            R.id.tv_select_say -> {
                readFlowerSayContent()
            }

            R.id.tv_bottom_cancel -> {
                hideSelectDialog()
            }

            R.id.tv_bottom_ok -> {
                setCircle()
            }

            else -> {
                Log.i(TAG, "onClick: I am else statement.")
            }
        }
    }

    /**
     * ferliziterTipDlg is lateinit. This is only reached from the agree button inside that dialog,
     * so the dialog is already assigned.
     */
    private fun hideFerliziterTipDlg() {
        ferliziterTipDlg.dismiss()
    }

    /**
     * Builds a new centred dialog on each call, sized to the screen width less 40 dp. Touches
     * outside it do not close it.
     */
    private fun showFerliziterTipDlg() {
        val ferliziterTipDlgView = LayoutInflater.from(this).inflate(R.layout.dialog_ferliziter_value_tip, null)
        ferliziterTipDlg = Dialog(this, R.style.BottomDialog).apply {
            setContentView(ferliziterTipDlgView)
            val params = ferliziterTipDlgView.layoutParams as ViewGroup.MarginLayoutParams
            // The width is set on the inflated view's margin params after setContentView has given
            // it params.
            params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40F)
            params.bottomMargin = ConvertUtils.dp2px(1F) // 设置距离底部的距离为1dp
            ferliziterTipDlgView.layoutParams = params
            window.setGravity(Gravity.CENTER)
        }

        ferliziterTipDlgView.findViewById<TextView>(R.id.tv_ferliziter_agree).setOnClickListener(this)
        ferliziterTipDlg.setCanceledOnTouchOutside(false)
        ferliziterTipDlg.show()
    }

    /**
     * Opens the extended history for this plant's sensor id.
     */
    private fun moreHistoryData() {
        val intent = Intent(this, PlantMoreHistoryDataActivity::class.java)
        intent.putExtra("sensor_id", plantID)
        startActivity(intent)
    }

    private fun hideHelpTipDlg() {
        protocolDlg.dismiss()
    }

    /**
     * Built the same way as the fertilizer tip, with its own layout and btn_agree to close it.
     */
    private fun showHelpTipDlg() {
        val protocolDlgView = LayoutInflater.from(this).inflate(R.layout.dialog_plant_grow_table_tip, null)
        protocolDlg = Dialog(this, R.style.BottomDialog).apply {
            setContentView(protocolDlgView)
            val params = protocolDlgView.layoutParams as ViewGroup.MarginLayoutParams
            params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40F)
            params.bottomMargin = ConvertUtils.dp2px(1F) // 设置距离底部的距离为1dp
            protocolDlgView.layoutParams = params
            window.setGravity(Gravity.CENTER)
        }

        protocolDlgView.findViewById<Button>(R.id.btn_agree).setOnClickListener(this)
        protocolDlg.setCanceledOnTouchOutside(false)
        protocolDlg.show()
    }

    /**
     * Selects spring: stores mSeasonType 0, loads t1/t2, m1 and l1 into the fields and curSeason
     * values, and highlights the spring tab while the others get their edge or middle shapes.
     */
    private fun clickSpring() {
        mSeasonType = 0

        setTML(0)

        // Unselected tabs use the left, normal or right shape by position, and the selected tab
        // uses the bkg shape.
        findViewById<TextView>(R.id.tv_spring).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
        findViewById<TextView>(R.id.tv_summer).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        findViewById<TextView>(R.id.tv_autumn).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        findViewById<TextView>(R.id.tv_winter).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

        findViewById<TextView>(R.id.tv_spring).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.white)
        findViewById<TextView>(R.id.tv_summer).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
        findViewById<TextView>(R.id.tv_autumn).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
        findViewById<TextView>(R.id.tv_winter).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
    }

    /**
     * Fills the edit fields for one season and sets curSeason* to match; temperature is the same
     * for every season. setText fires the range watchers, which can replace an out-of-range stored
     * value with t1, t2, m1 or l1.
     */
    private fun setTML(type: Int) {
        findViewById<EditText>(R.id.et_t_low).setText(Editable.Factory.getInstance().newEditable(t1))
        findViewById<EditText>(R.id.et_t_high).setText(Editable.Factory.getInstance().newEditable(t2))

        // Temperature thresholds are refreshed for every season type.
        curSeasonT1 = t1
        curSeasonT2 = t2

        // A type outside 0..3 changes only the temperature values.
        when(type){
            0 -> {
                findViewById<EditText>(R.id.et_m_value).setText(Editable.Factory.getInstance().newEditable(m1))
                findViewById<EditText>(R.id.et_l_value).setText(Editable.Factory.getInstance().newEditable(l1))
                curSeasonM = m1
                curSeasonL = l1
            }

            1 -> {
                findViewById<EditText>(R.id.et_m_value).setText(Editable.Factory.getInstance().newEditable(m2))
                findViewById<EditText>(R.id.et_l_value).setText(Editable.Factory.getInstance().newEditable(l2))
                curSeasonM = m2
                curSeasonL = l2
            }

            2 -> {
                findViewById<EditText>(R.id.et_m_value).setText(Editable.Factory.getInstance().newEditable(m3))
                findViewById<EditText>(R.id.et_l_value).setText(Editable.Factory.getInstance().newEditable(l3))
                curSeasonM = m3
                curSeasonL = l3
            }

            3 -> {
                findViewById<EditText>(R.id.et_m_value).setText(Editable.Factory.getInstance().newEditable(m4))
                findViewById<EditText>(R.id.et_l_value).setText(Editable.Factory.getInstance().newEditable(l4))
                curSeasonM = m4
                curSeasonL = l4
            }
        }
    }

    /**
     * The summer counterpart of clickSpring, using mSeasonType 1, m2 and l2.
     */
    private fun clickSummer() {
        mSeasonType = 1

        setTML(1)

        findViewById<TextView>(R.id.tv_spring).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
        findViewById<TextView>(R.id.tv_summer).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
        findViewById<TextView>(R.id.tv_autumn).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        findViewById<TextView>(R.id.tv_winter).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

        findViewById<TextView>(R.id.tv_spring).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
        findViewById<TextView>(R.id.tv_summer).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.white)
        findViewById<TextView>(R.id.tv_autumn).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
        findViewById<TextView>(R.id.tv_winter).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
    }

    /**
     * The autumn counterpart of clickSpring, using mSeasonType 2, m3 and l3.
     */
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

    /**
     * The winter counterpart of clickSpring, using mSeasonType 3, m4 and l4.
     */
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

    /**
     * Closes the picker and saves mCurCircleValue as the watering (1) or fertilizing (2) cycle;
     * any other type only shows a toast.
     */
    private fun setCircle() {

        hideSelectDialog()

        // The dialog is dismissed before the request, so a failed save leaves no picker open.
        if(mCircleType==1){
            setWaterCycle()
        }else if(mCircleType==2){
            setFertilizerCycle()
        }else{
            ToastShow.showToastDlg("周期类型不正确", getContext())
        }
    }


    /**
     * Posts SetWaterCycle with bAddCyclePlan=1 and the picked value. retVal "1" leads to
     * setMsgToActivity, which updates the labels, notifies home and reloads the calendar.
     */
    private fun setWaterCycle() : Unit
    {
        try {
            val sb: StringBuilder = StringBuilder()
            sb.append("operationCode=SetWaterCycle")
            sb.append("&userId=").append(java.net.URLEncoder.encode(GlobalValues.userLoginId, "UTF-8"))
            sb.append("&userToken=").append(java.net.URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"))
            sb.append("&plantId=").append(java.net.URLEncoder.encode(plantID, "UTF-8"))
            // bAddCyclePlan is always sent as 1.
            sb.append("&bAddCyclePlan=1")
            sb.append("&waterCycleValue=").append(java.net.URLEncoder.encode(mCurCircleValue.toString(), "UTF-8"))

            val param_str = sb.toString()


            val mobile_url = GlobalValues.URL_PATH
            // The try only covers building and posting; parse errors in the reply surface inside
            // the handler.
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

    /**
     * The fertilizer counterpart of setWaterCycle, sending fertilizerCycleValue.
     */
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

    /**
     * Writes the new value to both labels of the chosen cycle, then sends what=3 to HomeFragment's
     * handler and refetches the calendar for today's date so the marks are redrawn.
     */
    private fun setMsgToActivity()
    {

        // The else branch writes the value to all four labels.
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
        // plantID must be numeric for arg1.
        msg.arg1=plantID.toInt()
        var intent = getIntent()
        // Both cycle values are read back from the first labels, so the unchanged cycle is sent as
        // well.
        intent.putExtra("water_value", tv_water_cycle_value.text.toString())
        intent.putExtra("fertilizer_value", tv_fertilizer_cycle_value.text.toString())
        intent.putExtra("cycle_warning", "1")


        msg.data = intent.extras

        HomeFragment.mHomeMsgHandler?.sendMessage(msg)

        var curYearMonthDay2 = GlobalValues.getCurYearMonthDay2()
        Log.i(TAG, "CurYearMonthDay = "+curYearMonthDay2+" ")
        getMonthlyCalendar(curYearMonthDay2)


    }


    /**
     * Posts GetPlantMonthlyCalendar for the given date string and passes resultMsg to
     * initMonthCalenderData with mCurYear and mCurMonth. The marks therefore land in the month
     * last set by initMonthCalender or onMonthChange.
     */
    private fun getMonthlyCalendar(date :String) : Unit
    {

        try {
            val sb = StringBuilder()
            sb.append("operationCode=GetPlantMonthlyCalendar")
            sb.append("&userId=").append(java.net.URLEncoder.encode(GlobalValues.userLoginId, "UTF-8"))
            sb.append("&userToken=").append(java.net.URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"))
            sb.append("&plantId=").append(java.net.URLEncoder.encode(plantID, "UTF-8"))
            // The date is sent exactly as the caller formatted it.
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

                            // The reply carries only day codes; year and month come from the
                            // fields.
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

    private lateinit var cv: View
    private lateinit var dlgWait: Dialog
    /**
     * Reads resultMsg as one code character per day, starting at day 1, with the last six
     * characters dropped. '1' marks a watering day, '2' fertilizing and '3' both; any other
     * character leaves no mark. For example, "0120" followed by six more characters marks day 2
     * for water and day 3 for fertilizer.
     */
    private fun initMonthCalenderData(year: Int, month: Int, resultMsg: String) {
        // Empty strings and strings over 37 characters are rejected; at most 31 day codes remain
        // once the six trailing characters are removed.
        if (resultMsg.isEmpty() || resultMsg.length > 37) {
            Log.w(TAG, "the length of string is wrong.")
            return
        }

        val startPos = 0
        val lastPos = resultMsg.length - 6
        val resultString = resultMsg.substring(startPos, lastPos)
        val charList = resultString.toList()
        val map = HashMap<String, Calendar>()
        // index + 1 is the day of the month. The colour and scheme text for each code are what
        // onCalendarSelect later reads back.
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
        // The map replaces every scheme on the calendar, so days without a mark here lose any
        // earlier mark.
        findViewById<CalendarView>(R.id.calendarView).setSchemeDate(map)

        // Today's code is read from resultMsg at position today - 1. This matches resultString's
        // index because both start at day 1.
        var num = GlobalValues.getTodayNumber().toInt()
        var currentDayResultMsg = resultMsg.substring(num - 1, num)
        // mCurDay is 1 only after switching to a month other than the current one; day 1's code is
        // then shown.
        if(mCurDay.toString()== "1"){
            showPlanTip2(charList[0].toString())
        }else{
            showPlanTip2(currentDayResultMsg)
        }
    }

    /**
     * Codes '0'..'3' select planTipInfo at the same index; anything else shows planTipInfo[0].
     */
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

    /**
     * Builds a scheme calendar for CalendarView; onCalendarSelect passes the scheme text to
     * dayTipInfo().
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        calendar.scheme = text
        return calendar
    }

    /**
     * Creates a new bottom dialog on each call, with one picker seeded from the cycle label chosen
     * by mCircleType. The label must hold an integer or toInt throws. Cancel and OK route to
     * onClick as tv_bottom_cancel and tv_bottom_ok.
     */
    private fun showSelectDialog() {
        dlgWait = Dialog(context, R.style.BottomDialog)
        cv = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_count, null)
        dlgWait.setContentView(cv)

        val tv_bottom_cancel = cv.findViewById<TextView>(R.id.tv_bottom_cancel)
        val tv_bottom_ok = cv.findViewById<TextView>(R.id.tv_bottom_ok)
        val np_1 = cv.findViewById<NumberPicker>(R.id.np_1)

        tv_bottom_cancel.setOnClickListener(this)
        tv_bottom_ok.setOnClickListener(this)


        // With a cycle type other than 1 or 2, the picker starts at 0.
        var curSelectValue = 0
        if (mCircleType == 1) {
            val waterCircleValue = findViewById<TextView>(R.id.tv_water_cycle_value).text.toString().toInt()
            curSelectValue = waterCircleValue
        } else if (mCircleType == 2) {
            val fertilizerCircleValue = findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text.toString().toInt()
            curSelectValue = fertilizerCircleValue
        }
        initNP(np_1, curSelectValue)
        // The width is the screen width less 1 dp, with a 1 dp bottom margin.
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

    /**
     * Sets a range of 0..180 with wraparound and two-digit formatting. Descendant focus is
     * blocked, so the picker's text cannot be typed into.
     */
    private fun initNP(np: NumberPicker, curValue: Int) {
        np.setFormatter(this)

        np.setOnValueChangedListener(this)
        np.setOnScrollListener(this)
        np.maxValue = 180
        np.minValue = 0
        np.value = curValue
        // Setting mCurCircleValue to the start value means OK without scrolling sends it
        // unchanged.
        mCurCircleValue = curValue
        np.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        np.wrapSelectorWheel = true
        //设置分割线颜色
        setDividerColor(np)
    }


    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        mCurCircleValue = newVal
    }

    /**
     * Sets a 100 px end margin on the picker's LinearLayout params; the picker must sit in a
     * LinearLayout or the cast throws.
     */
    private fun setPickerMargin(picker: NumberPicker) {
        val layoutParams = picker.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, 0, 100, 0)
        layoutParams.marginStart = 0
        layoutParams.marginEnd = 100
    }

    /**
     * Uses reflection on NumberPicker's private mSelectionDivider to recolour the divider. If the
     * field is absent or inaccessible, the exception is printed and the default divider stays.
     */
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


    /**
     * Searches NumberPicker's declared fields for mSelectionDividerWidth and sets it to 100;
     * nothing happens if no field has that name.
     */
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

    /**
     * Posts GetHistoryRecord for mSensorId. initData passes type "0", which copyTLMData2other
     * turns into 72 slots; any other type gives 30. Success goes to parseTLM.
     */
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
                    // On an error retVal the body is decoded again to read errMsg.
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

    /**
     * Parses the temperature, light, moisture and talk arrays from resultMsg and fills the chart
     * buffers. All four arrays are read by the same position i, and each temperature item's time
     * field selects the slot for all four. So every array must be at least as long as the
     * temperature array, and time must be below the slot count. Any failure is logged and the
     * chart gets no new data.
     */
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

            // A null array ends parsing without changing the views.
            if (t2 == null || t3 == null || t4 == null || t5 == null) {
                return
            }
            if ((t2.size == 0 && t3.size == 0 && t4.size == 0) && t5.size == 0) {
                // With all four arrays empty, the time, flag and text rows are hidden (4 is
                // View.INVISIBLE) and the chart shows its no-data text.
                findViewById<LinearLayout>(R.id.line_show_time).visibility = 4
                findViewById<LinearLayout>(R.id.line_show_flag).visibility = 4
                findViewById<LinearLayout>(R.id.line_flower_say).visibility = 4
                findViewById<LineChart>(R.id.lineChart2).setNoDataText("没有数据可用")
                findViewById<LineChart>(R.id.lineChart2).invalidate()

                return
            }

            // The order matters: buffers are cleared, then pre-filled with zero entries so
            // assignment by slot works, then the time labels are set.
            clearAndInvalidateChartData()
            copyTLMData2other(type)
            setTextLableTime()
            // Slots with no item keep their zero entry and empty text.
            for (i in t2.indices) {
                val time = Json(t2[i].toString()).obj().getString("time").toInt()
                // Temperature is clamped to -10..50 and moisture to 0..100 before plotting.
                yValsDayT[time] = Entry(time.toFloat(), chooseNum(Json(t2[i].toString()).obj().getString("data").toFloat(), -10F, 50F), "0")
                yValsDayM[time] = Entry(time.toFloat(), chooseNum(Json(t4[i].toString()).obj().getString("data").toFloat(), 0F, 100F), "0")
                // 校正光照值
                val orgLightValue = chooseNum(Json(t3[i].toString()).obj().getString("data").toFloat(), 0F, 100000F)
                // The clamped raw lux is kept for display, while the chart gets the compressed
                // value so it fits the 0..100 scale of the other lines.
                yValsDayL_bak[time] = Entry(time.toFloat(), orgLightValue, "0")
                // 转换光照值
                val lightLux = changeLightValue(orgLightValue)
                yValsDayL[time] = Entry(time.toFloat(), lightLux, "0")
                // 把返回数组 的数据保存下来

                var content = Json(t5[i].toString()).obj().getString("data")
                // The text is converted with htmlToString3 before it is stored.
                yValsDayWords[time].content = GlobalValues.htmlToString3(content)
            }
            Log.i(TAG, "type=${type}, t2.size = ${t2.size}")
            setupLineChartData()
        }
        catch (e: Exception) {
            Log.e(TAG, "parseTLM: ${e.message}")
        }
    }

    /**
     * Holds one season's low, high, moisture and light values as strings.
     */
    data class DataClassTML(
        var index: Int,
        var low: String,
        var high: String,
        var mVal: String,
        var lVal: String
    )
    /**
     * Text for one chart slot; index matches the slot.
     */
    data class DataWordsContent(var index: Int,var content:String) // 解析的文字描述

    /**
     * The three datasets built by setupLineChartData.
     */
    private lateinit var dataSetL:LineDataSet
    private lateinit var dataSetM:LineDataSet
    private lateinit var dataSetT:LineDataSet

    /**
     * Sets seven axis time labels from getCurTime(24), getCurTime(20), down to getCurTime(0). It
     * appends marker labels from getCurHourMinute(j * 20), then shows the time, flag and text
     * rows.
     */
    private fun setTextLableTime() {
        val tmpStrHour = ArrayList<String>()
        var i = 24
        var j = 0
        // i steps 24, 20, 16, 12, 8, 4, 0, which gives seven labels.
        while (i >= 0){
            tmpStrHour.add(GlobalValues.getCurTime(i))
            i -= 4
        }
        // j runs from 72 down to 0 with 71 skipped, so 72 labels are appended, one per slot; j =
        // 72 passes 1440 and j = 0 passes 0.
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
        // The labels are written only when all seven entries exist.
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

    /**
     * Styles a line with width 2, no points or values, and a dashed vertical highlight line in
     * huaJiang3 without the horizontal indicator.
     */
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

    /**
     * Wraps the three buffers in datasets, styles them, attaches them to the chart, and then
     * measures the content area for drag handling.
     */
    private fun setupLineChartData(){

        // Empty labels are fine because the legend is disabled.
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
        // The initial highlight needs yValsDayT filled up to slot 71.
        setHighlight(71f) // 初始化时选中线停留在最后一个冗余点位
    }

    private fun getLineChartSize(){
        val contentRect =  findViewById<LineChart>(R.id.lineChart2).contentRect // 获取linechart的图表内容边界区域
        xMiddle = (contentRect.right - contentRect.left)/2    // lineChart图表区域宽度的一半
        xLeft = contentRect.left     // lineChart 图表区域的左端点
        xRight = contentRect.right   // lineChart 图表区域的右端点
        // piece spreads the content width plus one over 72 slots; left 20 and right 740 give 721 /
        // 72 ≈ 10.01 px per slot.
        piece = (xRight - xLeft +1)/72     // 计算两个点之间的间隔
    }

    // 一次性显示所有图表
    private fun setDataSetsToChart(dataSetT: LineDataSet, dataSetM: LineDataSet, dataSetL: LineDataSet) {
        // All three lines share one LineData. Zoom is disabled and the axes, labels and legend are
        // hidden, leaving the custom time labels and the marker to show position.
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

        // A visible range of 0..71 keeps all 72 slots on screen without scrolling.
        findViewById<LineChart>(R.id.lineChart2).setVisibleXRange(0f, 71f)// 设置最大显示的点
        findViewById<LineChart>(R.id.lineChart2).legend.isEnabled = false       // 隐藏底侧标签
        // 创建一个自定义的MarkerView对象
        val mv = MyMarkerView(this, R.layout.content_marker_view,timeHourAndMinute,findViewById<LineChart>(R.id.lineChart2))
        // The marker receives timeHourAndMinute and the chart so it can show slot times.
        findViewById<LineChart>(R.id.lineChart2).marker = mv
    }


    /**
     * Highlights a slot on the temperature dataset and remembers it in mLastHighlight; index must
     * be a valid slot of yValsDayT.
     */
    private fun setHighlight(index: Float) {
        selectedIndex = index.toInt()
        mLastHighlight = Highlight(index, yValsDayT[selectedIndex].y, 0)
        findViewById<LineChart>(R.id.lineChart2).highlightValue(mLastHighlight, true)
    }

    /**
     * Pre-fills every buffer with zero entries at x = 0..n-1 so parseTLM can assign by slot; slots
     * without data stay at 0 with empty text.
     */
    private fun copyTLMData2other(type:String){
        // Type "0" gives 72 slots and every other type 30.
        val subLength = if (type == "0") 72 else 30
        for (i in 0 until subLength){
            yValsDayT.add(Entry(i.toFloat(), 0f,"0"))
            yValsDayM.add(Entry(i.toFloat(), 0f,"0"))
            yValsDayL.add(Entry(i.toFloat(), 0f,"0"))
            yValsDayL_bak.add(Entry(i.toFloat(), 0f,"0"))
            yValsDayWords.add(DataWordsContent(i,""))
        }
    }


    /**
     * Empties all buffers before a reload; otherwise the pre-fill would append after the old
     * entries.
     */
    private fun clearAndInvalidateChartData() {
        yValsDayT.clear()
        yValsDayM.clear()
        yValsDayL.clear()
        yValsDayL_bak.clear()
        yValsDayWords.clear()
        findViewById<LineChart>(R.id.lineChart2).invalidate()
    }

    /**
     * Maps lux onto a 0..100 display scale in five bands of 20 units each: 50 gives 10, 500 gives
     * 30, 3000 gives 52, 10000 gives 70 and 50000 gives 90. Boundary values go to the first
     * matching band, so 100 gives 20, not 22. Anything outside 0..100000 gives 0.
     */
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

    /**
     * Clamps obj into min..max: 60 with -10..50 gives 50, and -15 gives -10.
     */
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

    private fun readFlowerSayContent() {
    }

    /**
     * Renders the '+'-joined rows. Field 2 becomes the title and field 4 the content, and images
     * come either from a plant image id (first field "9") or from the JSON url array in field 3.
     * Every clickable view in an item reports the item's position to the one listener set by
     * setOnKotlinItemClickListener.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        /**
         * Holds the fields of the row bound last and is reassigned on every bind.
         */
        private var s: MutableList<String> = ArrayList()
        private var context: Context?
        private var list: ArrayList<String>?
        private var itemClickListener: IKotlinItemClickListener? = null

        /**
         * Keeps the list reference passed in rather than copying it.
         */
        init {
            this.context = mContext
            this.list = list
        }

        // 实现一个设置Item的点击事件的一个方法
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        //这个方法是用来加载创建你的ViewHolder的。
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            // Each item uses the item_related_article layout.
            val view = LayoutInflater.from(context).inflate(R.layout.item_related_article, parent, false)
            return MyHolder(view)
        }

        /**
         * list must be non-null, or the !! throws.
         */
        override fun getItemCount(): Int {
            return list?.size!!
        }

        /**
         * 这是用来将适配器与数据绑定的。
         *
         * @param holder   上面返回的MyHolder对象
         * @param position 当前适配到position的位置
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                // Rows are split on '+' into six fields. Fewer fields make an index throw, which
                // is logged and leaves the holder as it was.
                val s1 = list!![position]
                s = s1.split("+") as MutableList<String>
                holder.title.text = s[2]
                holder.content.setText(s[4])
                // For the plant row, title and content both show field 2, the growth habit, and
                // the image is loaded from URL_GET_PATH by image id at 500×500.
                if (s[0] == "9") {
                    holder.title.text = s[2]
                    holder.content.text = s[2]
                    holder.content.visibility = View.VISIBLE
                    holder.line.visibility = View.VISIBLE
                    holder.image.visibility = View.VISIBLE
                    val url: String = GlobalValues.URL_GET_PATH + s[1] + "&width=500&height=500"
                    Glide.with(context!!).load(url).into(holder.image)
                } else {
                    // Other rows take their image layout from the JSON array in field 3.
                    setImage(holder, s[3])
                }
                // Click targets are set on every bind, so position matches the current row.
                // itemClickListener must be set first, or the !! throws on click.
                val textView = holder.itemView.findViewById<TextView>(R.id.tv_related_article_one)
                textView.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                val textView2 = holder.itemView.findViewById<TextView>(R.id.tv_related_article_two)
                textView2.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                val imageView = holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_one)
                imageView.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                val imageView2 = holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_two)
                imageView2.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                val imageView3 = holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_three)
                imageView3.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }

            } catch (ex: Exception) {
                Log.e("PlantDetail2", ex.message)
            }
        }

        /**
         * @desc 这里自定义的Holder之后，方便ViewHolder定义的view给其添加相关的属性。
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            /**
             * Views of item_related_article, looked up once per holder.
             */
            var title: TextView
            var content: TextView
            var image: ImageView
            var image2: ImageView
            var image3: ImageView
            var line: LinearLayout

            init {
                this.title = itemView!!.findViewById(R.id.tv_related_article_one)
                this.content = itemView!!.findViewById(R.id.tv_related_article_two)
                this.image = itemView!!.findViewById(R.id.iv_related_article_one)
                this.image2 = itemView!!.findViewById(R.id.iv_related_article_two)
                this.image3 = itemView!!.findViewById(R.id.iv_related_article_three)
                this.line = itemView!!.findViewById(R.id.line_related_article_image4)
            }
        }

        /**
         * Reads str as a JSON array of image URLs, each given a size query. One URL loads a
         * 500×500 image. Two URLs set the image row to width × 0.375, and three to 100 set it to
         * width × 0.25, using only the first three; width is the window width less 49 dp, so 1000
         * px gives 375 or 250 px. An empty array or one over 100 entries shows only the text.
         */
        @SuppressLint("ResourceType")
        private fun setImage(holder: MyHolder, str: String) {
            try {
                // Strings shorter than two characters are skipped before parsing.
                if (str.length < 2) return
                val parser = JsonParser()  //创建JSON解析器
                val `object` = parser.parse(str).asJsonArray
                val item: JsonArray = `object`
                // Title, content and image row are made visible for every parsed array.
                holder.title.visibility = View.VISIBLE
                holder.content.visibility = View.VISIBLE
                holder.line.visibility = View.VISIBLE
                val size: Int = item.size()
                if (size == 1) {
                    holder.image.visibility = View.VISIBLE
                    val url: String = item[0].getAsString()
                    // URLs without "http:" are joined to URL_VALUE before the size query is added.
                    if (url.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url + "&width=500&height=500").into(holder.image)
                    } else {
                        Glide.with(context!!).load(url + "&width=500&height=500").into(holder.image)
                    }
                } else if (size == 2) {
                    holder.image.visibility = View.VISIBLE
                    holder.image2.visibility = View.VISIBLE
                    // Window width is in pixels, and 49 dp is converted to pixels before
                    // subtracting.
                    val width = Util.GetWindowSize(context).x - Util.Dp2Px(context, 49f)
                    holder.line.layoutParams = LinearLayout.LayoutParams(width, (width * 0.375).toInt())
                    val url1: String = item[0].getAsString()
                    val url2: String = item[1].getAsString()
                    if (url1.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url1 + "&width=300&height=300").into(holder.image)
                    } else {
                        Glide.with(context!!).load(url1 + "&width=300&height=300").into(holder.image)
                    }
                    if (url2.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url2 + "&width=300&height=300").into(holder.image2)
                    } else {
                        Glide.with(context!!).load(url2 + "&width=300&height=300").into(holder.image2)
                    }

                } else if (size in 3..100) {
                    holder.image.visibility = View.VISIBLE
                    holder.image2.visibility = View.VISIBLE
                    holder.image3.visibility = View.VISIBLE
                    val width2 = Util.GetWindowSize(context).x - Util.Dp2Px(context, 49f)
                    // Three images share a shorter row than two; the ratio 0.25 against 0.375 is
                    // applied to the same width.
                    holder.line.layoutParams = LinearLayout.LayoutParams(width2, (width2 * 0.25).toInt())
                    val url1: String = item[0].getAsString()
                    val url2: String = item[1].getAsString()
                    val url3: String = item[2].getAsString()
                    if (url1.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url1 + "&width=300&height=300").into(holder.image)
                    } else {
                        Glide.with(context!!).load(url1 + "&width=300&height=300").into(holder.image)
                    }
                    if (url2.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url2 + "&width=300&height=300").into(holder.image2)
                    } else {
                        Glide.with(context!!).load(url2 + "&width=300&height=300").into(holder.image2)
                    }
                    if (url3.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url3 + "&width=300&height=300").into(holder.image3)
                    } else {
                        Glide.with(context!!).load(url3 + "&width=300&height=300").into(holder.image3)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Position callback shared by every clickable view of an item.
         */
        interface IKotlinItemClickListener {
            /**
             *
             * @param position 点击Item的位置
             */
            fun onItemClickListener(position: Int)
        }

    }
}
