/*
 * Shows today's plant maintenance list: a pull-to-refresh screen posts a GetPlantList request,
 * flattens each returned plant into one delimited string in list, and hands that list to
 * KotlinRecycleAdapter for display. initData is the only path that reloads. It is reached from
 * onActivityCreated, a pull-down refresh, a what == 1 message on the shared
 * mTodayMaintenanceMsgHandler, and a successful clear. The choose-all label opens a bottom dialog
 * whose clear button posts ClearPlantWarning, sets the companion flag mbClearAllWarning that the
 * adapter reads to hide warning icons, notifies HomeFragment and reloads. Tapping a plant image
 * unpacks its delimited string into extras for PlantDetail.
 */
package com.example.yizhihui.function.plantinfo

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseFragment
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.main.HomeFragment
import com.example.yizhihui.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_today_maintenance.*
import org.json.JSONObject
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * A fragment despite its name: it extends BaseFragment, is created through newInstance, and
 * inflates its view in onCreateView.
 */
class TodayMaintenanceActivity : BaseFragment() {

    /**
     * True only between a pull-down gesture and the end of the load it starts; it decides whether
     * the refresh header has to be finished.
     */
    private var mIsPullDownRefresh = false

    /**
     * True while the label offers select-all and no dialog is open; chooseAll sets it false when
     * it opens the dialog, and closeDialog or clearAll set it back.
     */
    private var bChooseAll: Boolean = true
    /**
     * Assigned only in showSelectDialog, so chooseAll's cancel branch, closeDialog and clearAll
     * depend on the dialog having been shown first; otherwise the lateinit access throws.
     */
    private lateinit var bottomDialog: Dialog

    private var list = ArrayList<String>()

    companion object {
        val TAG: String = TodayMaintenanceActivity::class.java.simpleName
        // Lives in the companion, so every instance shares it and it survives reloads; clearAll
        // sets it true, only closeDialog sets it false, and the adapter reads it while binding.
        private var mbClearAllWarning = false

        // Public so other screens can post a what == 1 message to make this page reload;
        // initViewAndEvent replaces it each time it runs.
        var mTodayMaintenanceMsgHandler: Handler? = null

        fun newInstance(): TodayMaintenanceActivity {
            return TodayMaintenanceActivity()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.setTitle(getString(R.string.title_maintenance))
        return inflater.inflate(R.layout.activity_today_maintenance, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {

        // Created in onActivityCreated on the main thread, so handleMessage runs there and
        // initData can touch views directly.
        mTodayMaintenanceMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Any other what value is ignored.
                if (msg!!.what == 1) {
                    Log.v("HandleMSG", TAG + " update UI")

                    initData()
                }
            }
        }

        // The fragment itself is the listener; onClick routes clicks by view id.
        tv_choose_all.setOnClickListener(this)

        line20.bringToFront()

        refreshLayoutToday.setRefreshHeader(ClassicsHeader(activity))
        // The flag is set before initData so that the response callback or initView knows to
        // finish the refresh header.
        refreshLayoutToday.setOnRefreshListener { mIsPullDownRefresh = true; initData() }

    }

    private fun getCurYearMonthDay(): String {
        // Uses the Asia/Shanghai zone whatever the device's zone is, so the date shown is that
        // region's calendar day.
        val mCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        // Gives a four-digit year, a two-digit month and a two-digit day, separated by dots.
        val mDateFormat = SimpleDateFormat("yyyy.MM.dd")
        return mDateFormat.format(mCalendar.time)
    }

    private fun getTodayNumber(): String {
        val mCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        // Gives only the two-digit day of the month, so the 7th shows as "07".
        val mDateFormat = SimpleDateFormat("dd")
        return mDateFormat.format(mCalendar.time)
    }

    private fun initData() {

        val formatNowDate = getCurYearMonthDay()
        val todayNumber = getTodayNumber()
        tv_today_number.text = todayNumber
        tv_year_month_day.text = formatNowDate

        // Clearing the list first and notifying the existing adapter removes stale rows at once,
        // before the network reply refills the list.
        list?.clear()
        activity?.findViewById<RecyclerView>(R.id.rv_today_maintenance)?.adapter?.notifyDataSetChanged()
        // The call is asynchronous; initView sets the rows and empty-state views later, from the
        // response callback.
        getTodayMaintenancePlantList()
    }

    private fun chooseAll() {

        // With no rows the tap does nothing; initView also hides this label when the list is
        // empty.
        if (list.size == 0) {
            return
        }

        if (bChooseAll) {
            tv_choose_all.text = "取消"
            bChooseAll = false
            showSelectDialog()
        } else {
            tv_choose_all.text = "全选"
            bChooseAll = true
            bottomDialog.dismiss()
        }
    }

    private fun showSelectDialog() {
        // Each open builds a new dialog and replaces the previous reference.
        bottomDialog = Dialog(this?.context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this?.context).inflate(R.layout.dialog_bottom_view, null)
        bottomDialog.setContentView(contentView)

        val btnClearAll = contentView.findViewById<View>(R.id.btn_clear_all) as Button
        val ivCloseDialog = contentView.findViewById<View>(R.id.iv_dialog_close) as ImageView
        // Both controls send their clicks to this fragment's onClick, which calls clearAll or
        // closeDialog by id.
        btnClearAll.setOnClickListener(this)
        ivCloseDialog.setOnClickListener(this)

        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // Makes the sheet 1dp narrower than the screen and lifts it 1dp from the bottom; for
        // example, on a 1080px-wide screen at density 3 the width becomes 1077px.
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        params.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = params

        // Touching outside does not dismiss the dialog, so it normally closes through closeDialog
        // or clearAll, which also reset the label state.
        bottomDialog.setCanceledOnTouchOutside(false)
        bottomDialog.window.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }

    private fun closeDialog() {
        tv_choose_all.text = "全选"
        bChooseAll = true
        // Resets the shared flag so that later binds no longer hide the warning icon.
        mbClearAllWarning = false
        bottomDialog.dismiss()
    }

    private fun clearAll() {
        tv_choose_all.text = "全选"
        bChooseAll = true
        // 清除
        mbClearAllWarning = true
        bottomDialog.dismiss()
        // The label, the flag and the dialog are all settled before the request, so the dialog is
        // gone whether or not the server call succeeds.
        clearAllWarnings()
    }

    private fun sendUpdateMsg() {
        // what = 1 is the same reload code this page's own handler reacts to; if HomeFragment has
        // no handler, nothing is sent.
        val msg = Message()
        msg.what = 1
        HomeFragment.mHomeMsgHandler?.sendMessage(msg)
    }

    private fun clearAllWarnings() {
        try {
            val operationCode = "ClearPlantWarning"
            // The body is a form-encoded string: operationCode, then the URL-encoded user id and
            // token from GlobalValues.
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=" + "$operationCode&userId=" +
                            URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" +
                            URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            // A non-200 reply goes to the shared response handler, and no retVal
                            // is parsed.
                            GlobalValues.showResponseMsg(response, context!!)
                        } else {
                            val returnInfo = String(response.data)

                            // A retVal of "1" means success; any other value is handled as an
                            // error and its errMsg field is read.
                            val retVal = Json(returnInfo).obj().getString("retVal")

                            when (retVal) {
                                "1" -> {

                                    val toastMsg = "告警清除成功"
                                    val toast = Toast.makeText(requireActivity(), toastMsg, Toast.LENGTH_SHORT)
                                    toast.show()

                                    // HomeFragment is told first and then this list reloads;
                                    // because mbClearAllWarning is still true, the rebound rows
                                    // hide their warning icon.
                                    sendUpdateMsg()
                                    initData()
                                }
                                else -> {
                                    val returnErrMsg = String(response.data)
                                    val errMsg = Json(returnErrMsg).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, errMsg, context!!)
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            var errMsg = e.message
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_choose_all -> chooseAll()
            R.id.iv_dialog_close -> closeDialog()
            R.id.btn_clear_all -> clearAll()
            else -> {
            }
        }
    }

    private fun getTodayMaintenancePlantList() {
        try {
            val operationCode = "GetPlantList"
            // Same request shape as clearAllWarnings, with type=2 appended.
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=" + "$operationCode&userId=" +
                            URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" +
                            URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&type=2")
                    .response { request, response, result ->
                        if (view == null) return@response
                        // The callback has already returned if the fragment's view is gone,
                        // because synthetic accessors such as refreshLayoutToday need it; a failed
                        // status here ends a pending pull-down refresh in its failure state before
                        // the error is reported.
                        var statusCode = response.statusCode
                        if (statusCode != 200) {
                            if (mIsPullDownRefresh) {
                                mIsPullDownRefresh = false
                                refreshLayoutToday.finishRefresh(false)
                            }
                        }

                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, context!!)
                        } else {
                            val returnInfo = String(response.data)

                            val retVal = Json(returnInfo).obj().getString("retVal")

                            when (retVal) {
                                "1" -> {

                                    val returnValue = String(response.data)
                                    // resultMsg holds the plant array as a JSON string; fastjson
                                    // parses it, and each element is then read again through
                                    // org.json, so every field comes back as a string.
                                    val resultMsg = JSONObject(returnValue).getString("resultMsg")
                                    val getArray = JSON.parseArray(resultMsg)

                                    // A null or empty array adds nothing, and initView then shows
                                    // the empty state.
                                    if (getArray != null) {
                                        val ilen = getArray.size

                                        if (ilen > 0) {
                                            for (i in 0 until ilen) {

                                                val msgObject = getArray[i]

                                                var getObject = JSONObject(msgObject.toString())

                                                val getPlantId: String = getObject.getString("id")
                                                val getPlantName: String = getObject.getString("name")
                                                // The name and the note both go through
                                                // GlobalValues.htmlToString before they are stored.
                                                val strPlantName = GlobalValues.htmlToString(getPlantName)
                                                val getPlantIcon: String = getObject.getString("bitmap")
                                                val getPlantNote: String = getObject.getString("note")
                                                val strPlantDetail = GlobalValues.htmlToString(getPlantNote)
                                                val getPlantT: String = getObject.getString("temperature")
                                                val getPlantL: String = getObject.getString("light")
                                                val getPlantM: String = getObject.getString("moisture")
                                                val getPlantVoltage: String = getObject.getString("voltage")
                                                val getPlantWaterCycle: String = getObject.getString("waterCycle")
                                                val getPlantFertilizerCycle: String = getObject.getString("fertilizerCycle")
                                                // 是否周期
                                                val getPlantCyclePlan: String = getObject.getString("bAddCyclePlan")
                                                // 是否有传感器
                                                val getPlantHasSensor: String = getObject.getString("bPlantHasSensor")

                                                // 温度
                                                val getPlantWarningT: String = getObject.getString("bTemperWarning")
                                                // 光照
                                                val getPlantWarningL: String = getObject.getString("bLightWarning")
                                                // 湿度
                                                val getPlantWarningM: String = getObject.getString("bMoistureWarning")
                                                // 周期
                                                val getPlantWarningW_S: String = getObject.getString("bCycleWarning")
                                                val getPlantSevenDayPlan: String = getObject.getString("sevenDayPlan")
                                                // 传感器状态
                                                val getPlantSensorStatus: String = getObject.getString("sensorStatus")

                                                // The order of fields here fixes the indexes the
                                                // adapter reads: for example, the temperature
                                                // warning lands at index 12 and the seven-day plan
                                                // at 16. Adding or moving a field shifts every later
                                                // index.
                                                val bodyString = getPlantId + "\u0001" + strPlantName + "\u0001" +
                                                        getPlantIcon + "\u0001" +
                                                        strPlantDetail + "\u0001" +
                                                        getPlantT + "\u0001" +
                                                        getPlantL + "\u0001" +
                                                        getPlantM + "\u0001" +
                                                        getPlantVoltage + "\u0001" +
                                                        getPlantWaterCycle + "\u0001" +
                                                        getPlantFertilizerCycle + "\u0001" +
                                                        getPlantCyclePlan + "\u0001" +
                                                        getPlantHasSensor + "\u0001" +
                                                        getPlantWarningT + "\u0001" +
                                                        getPlantWarningL + "\u0001" +
                                                        getPlantWarningM + "\u0001" +
                                                        getPlantWarningW_S + "\u0001" +
                                                        getPlantSevenDayPlan + "\u0001" +
                                                        getPlantSensorStatus

                                                list.add(bodyString)
                                            }
                                        }

                                    }
                                    // Runs even when no rows were added, so the empty-state views
                                    // still get updated.
                                    initView()
                                }
                                else -> {
                                    val returnErrMsg = String(response.data)
                                    val errMsg = Json(returnErrMsg).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, errMsg, context!!)
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            var errMsg = e.message
        }
    }

    private fun initView() {

        // A successful reply ends a pending pull-down refresh normally.
        if (mIsPullDownRefresh) {
            refreshLayoutToday.finishRefresh()
            mIsPullDownRefresh = false
        }

        // An empty list hides the scroll view, leaves the choose-all label invisible but still
        // taking up space, and shows the empty placeholder.
        if (list.size == 0) {
            sv_id.visibility = View.GONE
            tv_choose_all.visibility = View.INVISIBLE
            line_show_empty.visibility = View.VISIBLE
        } else {
            sv_id.visibility = View.VISIBLE
            tv_choose_all.visibility = View.VISIBLE
            line_show_empty.visibility = View.GONE
        }

        // Each load attaches a new layout manager and a new adapter, and the adapter wraps the
        // same list instance.
        val recyclerView = activity?.findViewById<RecyclerView>(R.id.rv_today_maintenance)
        val Context = requireContext()
        val mLayoutManager = LinearLayoutManager(Context)
        mLayoutManager?.orientation = LinearLayoutManager.VERTICAL

        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()

        val adapter = KotlinRecycleAdapter(Context, list)
        recyclerView?.adapter = adapter

        // 条目点击回调
        adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
            }
        })

    }

    /**
     * Binds each delimited string to an item row; it reads the string by fixed indexes and keeps
     * no parsed copy.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        private var context: Context = mContext
        private var list: ArrayList<String> = list

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_today_maintenance, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        private var itemClickListener: IKotlinItemClickListener? = null

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            val plantInfo = list.get(position)

            // The string is split again on every bind; binding reads indexes up to 15 and the
            // click handler up to 16, so each entry needs at least 17 fields.
            var parts = plantInfo.split("\u0001")
            holder.plantName.text = parts!![1]

            // The icon field is a path appended to GlobalValues.URL_GET_PATH, and Glide loads the
            // result into the rounded image.
            val ImageUrl = GlobalValues.URL_GET_PATH + parts!![2]

            Glide.with(context)
                    .load(ImageUrl).into(holder.itemView.findViewById<RoundImageView>(R.id.img_plant_detail))


            // A warning flag equal to "1" picks the red icon and any other value the normal one;
            // indexes 12 to 15 hold the temperature, light, moisture and cycle flags.
            if (parts!![12].equals("1")) {
                holder.iv_T.setImageResource(R.drawable.ic_hualang_red_t2)
            } else {
                holder.iv_T.setImageResource(R.drawable.ic_hualang_t2)
            }


            if (parts!![13].equals("1")) {
                holder.iv_L.setImageResource(R.drawable.ic_hualang_red_l2)
            } else {
                holder.iv_L.setImageResource(R.drawable.ic_hualang_l2)
            }

            if (parts!![14].equals("1")) {
                holder.iv_M.setImageResource(R.drawable.ic_hualang_red_m2)
            } else {
                holder.iv_M.setImageResource(R.drawable.ic_hualang_m2)
            }

            if (parts!![15].equals("1")) {
                holder.iv_W_S.setImageResource(R.drawable.ic_hualang_red_f2)
            } else {
                holder.iv_W_S.setImageResource(R.drawable.ic_hualang_f2)
            }

            // Hides the icon while the shared clear flag is set; this branch never makes the icon
            // visible.
            if (mbClearAllWarning) {
                holder.iv_warning_icon.visibility = View.INVISIBLE
            }

            // The click handler captures position and parts from this bind.
            holder?.itemView?.findViewById<RoundImageView>(R.id.img_plant_detail)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    itemClickListener!!.onItemClickListener(position = position)
                    val myIntent = Intent(context, PlantDetail::class.java)

                    myIntent.putExtra("plant_id", parts!![0])
                    myIntent.putExtra("plant_name", parts!![1])
                    myIntent.putExtra("plant_icon", parts!![2])
                    myIntent.putExtra("plant_note", parts!![3])
                    myIntent.putExtra("plant_t", parts!![4])
                    // The moisture and light extras come from indexes 6 and 5, matching the order
                    // in which bodyString was built.
                    myIntent.putExtra("plant_m", parts!![6])
                    myIntent.putExtra("plant_l", parts!![5])
                    myIntent.putExtra("plant_warning_t", parts!![12])
                    myIntent.putExtra("plant_warning_m", parts!![14])
                    myIntent.putExtra("plant_warning_l", parts!![13])
                    myIntent.putExtra("plant_warning_w_s", parts!![15])
                    myIntent.putExtra("plant_seven_day_plan", parts!![16])
                    myIntent.putExtra("plant_has_sensor", parts!![11])

                    // An empty water or fertilizer cycle is sent as "0"; otherwise the stored
                    // value is passed through.
                    if (parts!![8].equals("")) {
                        myIntent.putExtra("water_cycle", "0")
                    } else {
                        myIntent.putExtra("water_cycle", parts!![8])
                    }

                    if (parts!![9].equals("")) {
                        myIntent.putExtra("fertilizer_cycle", "0")
                    } else {
                        myIntent.putExtra("fertilizer_cycle", parts!![9])
                    }

                    context?.startActivity(myIntent)
                }
            })
        }

        /**
         * Views are looked up once per holder and then reused across binds.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

            var plantName: TextView = itemView!!.findViewById(R.id.text_plant_name)
            var iv_T: ImageView = itemView!!.findViewById(R.id.iv_T)
            var iv_W_S: ImageView = itemView!!.findViewById(R.id.iv_W_S)
            var iv_M: ImageView = itemView!!.findViewById(R.id.iv_M)
            var iv_L: ImageView = itemView!!.findViewById(R.id.iv_L)
            var iv_warning_icon: ImageView = itemView!!.findViewById(R.id.iv_warning_icon)
        }

        interface IKotlinItemClickListener  {
            fun onItemClickListener(position: Int)
        }

        /**
         * Must be called before any image is clicked, because the click handler dereferences the
         * listener with !!.
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }
    }
}
