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

class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener,
        NumberPicker.OnScrollListener, NumberPicker.Formatter, CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener {

    private val TAG = "PlantDetail2"
    private var mSensorId = ""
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
    private var mInputtype = ""
    private var mUserId = ""
    private var mUserName = ""
    private var mGroupId = ""
    private var mCircleType = 1
    private val APP_SERVER = 1
    private var bMoistureWarning = "0"
    private var bLightWarning = "0"
    private var bTemperWarning = "0"
    private var mSeasonType = 0
    private val TYPE_T = "1"
    private val TYPE_M = "2"
    private val TYPE_L = "3"
    private val TYPE_F = "4"

    // 春夏秋冬四季
    private var curSeasonT1 = "0"
    private var curSeasonT2 = "0"
    private var curSeasonM = "0"
    private var curSeasonL = "0"

    // 参数变量 - 调整后
    private val valArrayTML: ArrayList<DataClassTML> = ArrayList()

    // 液肥最小最大
    private val VALUE_F_MIN = 200
    private val VALUE_F_MAX = 3000
    private var mCurValue_f = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_detail2)
        super.onCreate(savedInstanceState)
        initDataOnly()
        initViewAndEvent()
        initData()
    }

    private fun initDataOnly() {
        for (i in 0..3) {
            valArrayTML.add(DataClassTML(i, "5", "35", "5", "25000"))
        }
    }

    private fun initData() {
        val wm = this.windowManager
        val width = wm.defaultDisplay.width

        val pic = findViewById<ImageView>(R.id.iv_plant_image)
        val new_height = (width - 40) * 3/ 4
        pic.layoutParams.height = new_height
        initDataIntent()
        initMonthCalender()
        if (bHasSensor == "1") {
            getHistoryRecord("0")
            sendRequestToServer(APP_SERVER)
            initWarningData()
        }
        getMonthlyCalendar(GlobalValues.curYearMonthDay2)
        getFlowerGroup()
        getRelatedArticle()
    }

    private fun getRelatedArticle() {
        try{
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetPlantDetailRelatedReading" +
                            "&userId=" + setUserId() +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&plantId=" + URLEncoder.encode(plantID, "UTF-8"))
                    .response{ request, response, result ->
                        when{
                            response.statusCode != 200 -> GlobalValues.showResponseMsg(response, this@PlantDetail2)

                            else -> {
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

    private fun parseRelatedArticle(resultMsg: String) {
        try {
            list!!.clear()
            var plantdetail = JSONObject(resultMsg).optString("plantDetail")
            var relatedreading = JSONObject(resultMsg).optString("relatedReadings")
            var imageId = JSONObject(plantdetail).optString("plantImageId")
            var habit = JSONObject(plantdetail).optString("growthHabit")
            if (imageId.isNotEmpty()) {
                var info = "9+"+imageId+"+"+habit+"+++"
                list!!.add(info)
            }
            var parse = JsonParser()
            var reading = parse.parse(relatedreading).asJsonArray
            var count = reading.size()
            for (i in 0 until count) {
                var category = JSONObject(reading.get(i).toString())
                var info = category.optString("type") + "+" + category.optString("id") + "+" + category.optString("title") +
                        "+" + category.optString("imgs") +"+"+ category.optString("content")+"+"+ category.optString("url")
                list!!.add(info)
            }
            if (list!!.isNotEmpty()) {
                initView()
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initView() {
        mRecyclerView = findViewById(R.id.rv_related_articles)
        val layoutManager = LinearLayoutManager(this@PlantDetail2)
        layoutManager.orientation = OrientationHelper.VERTICAL
        mRecyclerView?.layoutManager = layoutManager
        adapter = KotlinRecycleAdapter(this@PlantDetail2, list)
        mRecyclerView?.adapter = adapter
        adapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener{
            override fun onItemClickListener(position: Int) {
                if (list!![position].length == 0) {
                    return
                }
                Log.i(TAG, "position = " + position)
                var parts = list!![position].split("+")
                if (parts[0] == "9") {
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

    private fun goPlantDetail(url: String) {
        var intent = Intent(context, HuadianItemDetail::class.java)
        intent.putExtra("huadian_url", GlobalValues.URL_VALUE + url)
        startActivity(intent)
    }

    // Open the current season's settings; unknown seasons fall back to spring
    private fun initWarningData() {
        mSeasonType = GlobalValues.curSeason
        Log.i(TAG, "initWarningData: mSeasonType = $mSeasonType")
        when (mSeasonType) {
            0 -> clickSpring()
            1 -> clickSummer()
            2 -> clickAutumn()
            3 -> clickWinter()
            else -> clickSpring()
        }
    }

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
    private val M = arrayOf("湿度正常", "湿度过低")
    private val L = arrayOf("光照正常", "光照过高")
    private val F = arrayOf("肥力正常", "肥力过高", "肥力过低")
    private val planTipInfo = arrayOf("今日无养护任务", "今天是浇水日", "今日是施肥日",
            "今天是浇水和施肥日")
    private val dayTipInfo = arrayOf("水", "肥", "兼")

    // 数据包
    private val yValsDayT: ArrayList<Entry> = ArrayList()
    private val yValsDayM: ArrayList<Entry> = ArrayList()
    private val yValsDayL: ArrayList<Entry> = ArrayList()
    private val yValsDayL_bak: ArrayList<Entry> = ArrayList()
    private val yValsDayWords: ArrayList<DataWordsContent> = ArrayList()
    private val timeHourAndMinute: ArrayList<String> = ArrayList()
    private var selectedIndex = 12 * 3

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

    private var adapter: KotlinRecycleAdapter? = null
    private var cv: View? = null
    private var dlgWait: Dialog? = null
    private var ferliziterTipDlg: android.app.Dialog? = null
    private var protocolDlg: android.app.Dialog? = null

    private var mCurCircleValue = 0
    private var mCurDay = 0
    private var mCurMonth = 0
    private var mCurYear = 0
    private var mYear = 0

    private var xLeft: Float = 0.toFloat()
    private var xMiddle: Float = 0.toFloat()
    private var xRight: Float = 0.toFloat()
    private var piece: Float = 0.toFloat()

    private lateinit var mLastHighlight: Highlight
    private var dataSetM: LineDataSet? = null
    private var dataSetT: LineDataSet? = null
    private var dataSetL: LineDataSet? = null

    companion object {

        private var list: ArrayList<String>? = ArrayList()
        private var mRecyclerView: RecyclerView? = null

    }
}
