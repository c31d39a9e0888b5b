/*
 * Shows the user's points screen: a header with level and point totals, a seven-cell check-in
 * strip, and a list of gifts that can be bought with points. onCreate builds both RecyclerViews
 * and their adapters before initData starts two separate HTTP GETs. The check-in response goes
 * through fillData1 into fillAdperData, which rebuilds the seven cells, and the gift response goes
 * through fillData2. The available points stored by fillData1 are what getGiftByPoints compares a
 * gift's price against, to choose between a not-enough-points dialog and opening AddressAct. An
 * UpdateProfilePointsActEvent fetches both sets again, and all clicks, including the check-in
 * dialog's close button, go through one onClick.
 */
package com.example.yizhihui.function.profile

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.bean.CheckInRecordBean
import com.example.yizhihui.bean.CheckInRecordBean2
import com.example.yizhihui.bean.PointsGiftListBean
import com.example.yizhihui.event.UpdateProfilePointsActEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.adapter.CheckInRecordAdapter
import com.example.yizhihui.function.adapter.PointsGiftListAdapter
import com.example.yizhihui.function.dialog.CommonDrawDialog
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.function.pointsdraw.AddressAct
import com.example.yizhihui.function.pointsdraw.MyPrizeAct
import com.example.yizhihui.function.pointsdraw.PointDrawAct
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetPointsCheckInRecordParam
import com.example.yizhihui.param.GetPointsGiftListParam
import com.example.yizhihui.utils.TurnDataUtil
import com.example.yizhihui.view.RoundImageView
import com.google.gson.Gson

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfilePointsActivity : ToolBarActivity() {
    private val TAG = ProfilePointsActivity::class.java.simpleName

    /**
     * Cleared and refilled in place by fillData2, so the adapter built in initView2 keeps seeing
     * the same list instance.
     */
    private lateinit var listGift: ArrayList<PointsGiftListBean>
    private lateinit var adapterGift: PointsGiftListAdapter
    private var rvGiftList: RecyclerView? = null


    /**
     * Backing list of the check-in adapter; after each fillAdperData call it holds exactly seven
     * entries.
     */
    private lateinit var list: ArrayList<CheckInRecordBean2>
    private var rvCheckInRecord: RecyclerView? = null
    private lateinit var adapter: CheckInRecordAdapter
    /**
     * Set from the "has_signed_today" extra; the value "1" shows the check-in dialog once after
     * the first check-in response, and it is then reset to "" so later refreshes do not show it
     * again.
     */
    private var mHasSignedToday: String = ""

    /**
     * Sample payload with the fields fillData1 reads, e.g. pointHistory 80, minPoint 1 and
     * maxPoint 201.
     */
    val test_str = "{\"point\":\"80\",\"dateToday\":\"2020-09-01\",\"maxPoint\":201,\"level\":\"1\",\"continueDay\":6,\"headImageId\":\"1940\",\"minPoint\":1,\"todaySigned\":1,\"pointHistory\":\"80\"}"
    val test_str2 =
        "[{\"point\":\"6000\",\"description\":\"松土移苗挖坑除杂草\",\"imageId\":\"22341\",\"status\":\"1\",\"id\":\"12\",\"point_ori\":\"6000\",\"name\":\"多菌灵500g\"},\n" +
                "{\"point\":\"6400\",\"description\":\"花卉植物杀虫除菌防病害\",\"imageId\":\"22342\",\"status\":\"2\",\"id\":\"11\",\"point_ori\":\"6400\",\"name\":\"营养土10斤装\"},\n" +
                "{\"point\":\"8000\",\"description\":\"高纯氮磷钾、缓释颗粒，花卉蔬果通用\",\"imageId\":\"22343\",\"status\":\"2\",\"id\":\"10\",\"point_ori\":\"8000\",\"name\":\"复合肥250g\"},\n" +
                "{\"point\":\"12800\",\"description\":\"各种绿植、花卉、多肉通用\",\"imageId\":\"22344\",\"status\":\"1\",\"id\":\"9\",\"point_ori\":\"12800\",\"name\":\"种花工具4件套\"},\n" +
                "{\"point\":\"15800\",\"description\":\"花草温湿光检测，需配合花盒使用\",\"imageId\":\"19419\",\"status\":\"2\",\"id\":\"8\",\"point_ori\":\"31600\",\"name\":\"花棒1根\"},\n" +
                "{\"point\":\"33800\",\"description\":\"实时监测花草温湿光数据\",\"imageId\":\"19420\",\"status\":\"1\",\"id\":\"7\",\"point_ori\":\"67600\",\"name\":\"花草监测仪套装\"}]"

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_points)
        super.onCreate(savedInstanceState)
        setTitle("我的积分")
        // Registers for events so onReceivedEvent gets UpdateProfilePointsActEvent.
        registerEventBus()
        rvCheckInRecord = findViewById(R.id.rv_check_in_record)
        rvGiftList = findViewById(R.id.rv_gift_show)
        // Both list setups must run before initData, because the network callbacks touch the
        // lateinit lists and adapters and would throw if they were not yet assigned.
        initView1()
        initView2()
        initViewAndEvent()
        initData()
        DeleteActivityApplication.addActivity(this)
    }


    //***************基本功能*********************************
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: UpdateProfilePointsActEvent) {
        // Runs on the main thread (ThreadMode.MAIN), so both refetches and their view updates
        // start from the UI thread.
        Log.i(TAG, "\n\nonReceivedEvent:---------------------\n\n")
        getCheckInRecordData()
        getGiftListData()
    }


    private fun initData() {
        parseMyIntent()

        getCheckInRecordData()
        getGiftListData()
    }

    private fun parseMyIntent() {
        val signedToday = intent.getStringExtra("has_signed_today")
        // A missing extra leaves mHasSignedToday as "", so no dialog is shown.
        if (signedToday != null) {
            mHasSignedToday = signedToday
        }
    }


    private fun initViewAndEvent() {
        findViewById<ImageView>(R.id.iv_tool_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_points_info).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_invite_user).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.line_points_task).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_points_lottery).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_points_buy_record).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_points_detail).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_tool_back -> {
                // Returns RESULT_OK with the incoming intent unchanged.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.tv_points_info -> {
                howToGetPoints()
            }
            R.id.iv_invite_user -> {
                inviteUser()
            }

            R.id.line_points_task -> {
                pointsTask()
            }
            R.id.line_points_lottery -> {
                pointsLottery()
            }
            R.id.line_points_buy_record -> {
                pointBuyRecord()
            }
            R.id.line_points_detail -> {
                pointsDetail()
            }
            // This button lives in the check-in dialog's view, and showCheckInDlg sets this
            // activity as its listener.
            R.id.iv_check_in_close -> {
                hideCheckInDlg()
            }
        }
    }

    private fun inviteUser() {
        startActivity(Intent(activity, ProfileInviteUserActivity::class.java))
    }

    private fun pointsTask() {
        startActivity(Intent(this, PointsTaskActivity::class.java))
    }

    private fun pointsLottery() {
        PointDrawAct.start(this)
    }

    private fun pointBuyRecord() {
        MyPrizeAct.start(this, MyPrizeAct.EXCHANGE)
    }

    private fun pointsDetail() {
        IntegralDetailAct.start(this)
    }

    private fun howToGetPoints() {
        startActivity(Intent(this, HowToGetPointsActivity::class.java))
    }

    private fun hideCheckInDlg() {
        // checkInDlg is assigned only in showCheckInDlg, and the close button exists only inside
        // that dialog, so a dismiss here follows a show.
        checkInDlg.dismiss()
    }

    private fun showCheckInDlg() {
        // A new dialog is built on every show.
        checkInDlg = Dialog(activity, R.style.BottomDialog)
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_check_in, null)
        checkInDlg.setContentView(contentView)

        val closeBtn = contentView.findViewById<ImageView>(R.id.iv_check_in_close)
        val imageBg = contentView.findViewById<ImageView>(R.id.iv_show_sign_ok)

        closeBtn.setOnClickListener(this)
        // isSeventhDay has been set by fillData1 before this runs, because onSuccess calls
        // fillData1 first.
        if (isSeventhDay) {
            imageBg.setImageResource(R.mipmap.btn_home_check_in_tip100)
        } else {
            imageBg.setImageResource(R.mipmap.btn_home_check_in_tip)
        }

        val rootLayoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // Dialog width is the screen width minus 40dp; for example, a 1080px screen at density 3
        // gives 1080 − 120 = 960px.
        rootLayoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        rootLayoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = rootLayoutParams
        checkInDlg.setCanceledOnTouchOutside(true)
        checkInDlg.window.setGravity(Gravity.CENTER)
        checkInDlg.show()
    }


    private fun getCheckInRecordData() {
        val param = GetPointsCheckInRecordParam()
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Gson returns null for an empty body; filling is then skipped, but the dialog
                // check below still runs.
                val data = Gson().fromJson(response, CheckInRecordBean::class.java)
                if (data != null) {
                    fillData1(data)
                }
                // Placed after fillData1 so the dialog image matches this response's streak.
                if (mHasSignedToday == "1") {
                    mHasSignedToday = ""
                    showCheckInDlg()
                }
            }

            // On failure only a toast is shown, and the views keep their previous values.
            override fun onFail(code: Int, errorMessage: String) {
                val showMsg = Toast.makeText(this@ProfilePointsActivity, errorMessage, Toast.LENGTH_SHORT)
                showMsg.show()
            }
        })
    }

    /**
     * Stays 0 until a check-in response is parsed, so until then any gift priced above 0 leads to
     * the not-enough-points dialog.
     */
    private var mAvailPoints: Int = 0
    private fun fillData1(data: CheckInRecordBean) {
        // Any null field hit by !!, non-numeric text, or maxPoint equal to minPoint throws and
        // stops the rest of the filling; views already updated keep their new values.
        try {
            // Image URL is the base path plus the head image id, with a fixed 100x100 size.
            val headImageUrl = "${GlobalValues.URL_GET_PATH}${data.headImageId}&width=100&height=100"
            Glide.with(this)
                .load(headImageUrl)
                .apply(GlobalValues.optCircle)
                .into(findViewById<ImageView>(R.id.iv_head_image))
            findViewById<TextView>(R.id.tv_head_level).text = "LV" + data.level
            findViewById<TextView>(R.id.tv_head_total).text = "累积积分" + data.pointHistory
            findViewById<TextView>(R.id.tv_head_avail).text = "可用积分" + data.point
            mAvailPoints = data!!.point!!.toInt()

            val continueDays = data.continueDay
            findViewById<TextView>(R.id.tv_check_in_count).text = continueDays
            // Progress is the share of the level span already earned: with pointHistory 80,
            // minPoint 1 and maxPoint 201 it is (80 − 1) × 100 / 200 = 39.
            findViewById<ProgressBar>(R.id.pb_progressbar).progress =
                ((data.pointHistory!!.toInt() - data.minPoint!!.toInt()) * 100 / (data.maxPoint!!.toInt() - data.minPoint.toInt()))
            findViewById<TextView>(R.id.tv_points_total).text = "累积积分：${data.pointHistory}/${data.maxPoint}"

            // Next level is capped at 99, so level 1 shows LV2 and level 99 still shows LV99.
            var nextLevel = data.level!!.toInt() + 1
            if (nextLevel > 99) {
                nextLevel = 99
            }
            findViewById<TextView>(R.id.tv_points_next_level).text = "LV" + nextLevel

            //签到天数与(1-7)天的对应关系
            //今天元素的值
            val seventh = continueDays!!.toInt()
            // Maps the streak onto 1..7 and keeps 0 as 0: 6 gives 6, 7 gives 7, 8 gives 1, and 14
            // gives 7.
            var myContinueDays = 0
            if (seventh != 0) {
                val remainder = seventh % 7
                myContinueDays = if (remainder == 0) {
                    7
                } else {
                    remainder
                }
            }
            fillAdperData(data.dateToday, myContinueDays.toString(), data.todaySigned!!)

            //是否是7天连续签到
            if (seventh != 0 && (seventh % 7 == 0)) {
                isSeventhDay = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private var isSeventhDay = false
    private lateinit var checkInDlg: Dialog
    /**
     * Builds seven cells whose date offset moves today to cell signDay−1 if already signed, or to
     * cell signDay if not. For example, with signDay 6 and signed, the offsets run −5..1 and cell
     * 5 is offset 0. Cells with j < signDay are marked "1". Each offset is passed to
     * GlobalValues.getCurMonthDay.
     */
    private fun fillAdperData(dateToday: String, continueDays: String, todaySigned: String) {
        //signDay 表示前面的天数
        val signDay = continueDays.toInt()//date对应天
        val todaySign = todaySigned.toInt()
        // Rebuilt in place so the adapter's list reference stays valid.
        list.clear()
        for (j in 0..6) {
            //如果今天没有签到,则日历比日期少一天
            val myLastDays = if (todaySign == 1) {
                j - signDay + 1
            } else {
                j - signDay
            }
            val myLastDaysClickable = if (continueDays.toInt() > j) {
                "1"
            } else {
                "0"
            }
            val checkInDate = GlobalValues.getCurMonthDay(myLastDays)
            list.add(CheckInRecordBean2(checkInDate, myLastDaysClickable))
        }

        // Skips the adapter refresh when the activity is gone or finishing.
        if (activity == null || activity!!.isFinishing) {
        } else {
            adapter.notifyDataSetChanged()
        }
    }


    private fun initView1() {
        //加载列表
        list = ArrayList()
        // Seven columns, so the seven cells fit in one row.
        val layoutManager: GridLayoutManager = GridLayoutManager(this, 7)
        rvCheckInRecord!!.layoutManager = layoutManager
        //加列表适配器
        adapter =
            CheckInRecordAdapter(context!!, list)
        adapter.setOnclickCallBack(object : ItemClickCallBack {
            // Check-in cells do nothing when tapped.
            override fun onClick(view: View, position: Int) {
            }
        })
        rvCheckInRecord!!.adapter = adapter
    }


    //***************积分兑换*********************************

    private fun getGiftListData() {
        val param1 = GetPointsGiftListParam()
        // Every fetch sends lastId "0" and fillData2 replaces the whole list, so nothing is
        // appended page by page.
        param1.lastId = "0"
        HttpRequest.httpGet(this, param1, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                Log.i(TAG, "onSuccess: $response")
                val data = TurnDataUtil.turnToList(response, PointsGiftListBean::class.java)
                // A null result from TurnDataUtil leaves the current gift list as it is.
                if (data != null) {
                    fillData2(data)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                val showMsg = Toast.makeText(this@ProfilePointsActivity, errorMessage, Toast.LENGTH_SHORT)
                showMsg.show()
            }
        })
    }

    private fun fillData2(data: List<PointsGiftListBean>) {
        // Replaces the previous contents rather than appending to them.
        listGift.clear()
        listGift.addAll(data)
        if (activity == null || activity!!.isFinishing) {
        } else {
            adapterGift.notifyDataSetChanged()
        }

    }

    private fun initView2() {
        //加载列表
        listGift = arrayListOf()
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvGiftList!!.layoutManager = layoutManager
        //加列表适配器
        adapterGift = PointsGiftListAdapter(context!!, listGift)
        adapterGift.setOnclickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // The tapped adapter position indexes listGift directly.
                getGiftByPoints(position)
            }
        })
        rvGiftList!!.adapter = adapterGift
    }

    private lateinit var commonDialog: CommonDrawDialog

    private fun hideDialog() {
        // commonDialog is assigned only when the not-enough-points dialog is first built, so
        // dismissing without this check could throw.
        if (::commonDialog.isInitialized) {
            commonDialog.dismiss()
        }
    }

    //积分不足提示
    private fun getGiftByPoints(position: Int) {
        val point = listGift[position].point!!
        // Price is a string parsed here; for example, a "6000" gift against 80 available points
        // shows the dialog.
        if (point.toInt() > mAvailPoints) {
            commonDialog = CommonDrawDialog.getDialog(
                "积分不足",
                "您的积分不足\n\n马上做任务赚取积分吧"
            )
            // Tags the positive button with NOT_ENOUGH_POINTS so the callback can tell it apart
            // from any other close.
            commonDialog.setPositive("我要赚取积分", CommonDrawDialog.NOT_ENOUGH_POINTS)
            commonDialog.setOnCallBack(object : CommonDrawDialog.OnCallBack {
                override fun onCallBack(view: View, type: Int) {
                    if (type == CommonDrawDialog.NOT_ENOUGH_POINTS) {
                        hideDialog()
                        val intent = Intent(
                            this@ProfilePointsActivity.context,
                            PointsTaskActivity::class.java
                        )
                        startActivity(intent)
                    } else { //全部个关闭
                        hideDialog()
                    }
                }
            }).setOutCancel(false).show(this.supportFragmentManager)
        } else {
            // Reached when the price is at most the available points, so a price equal to the
            // balance (for example 80 against 80) goes ahead; the gift is passed as a parcel along
            // with ENTER_TYPE 1.
            var bundle = Bundle()
            bundle.putParcelable("POINTS_GIFT", listGift[position])
            bundle.putInt("ENTER_TYPE", 1)
            AddressAct.start(this, bundle)
        }
    }
    //***************积分兑换*********************************

    companion object
}
