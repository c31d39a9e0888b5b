/*
 * Shows the sensors reported under the current gateway as a list and lets the user pick one to
 * link to a plant by album photo, camera shot or a list-based binding screen. On first start it
 * shows a blocking spinner and posts GetAllSensorDataByGateway. A successful reply rebuilds the
 * shared string list, turning each sensor into one '+'-joined record, and initView attaches a
 * fresh adapter to that list. Later reloads come from a Handler message with what 1 or from
 * TimeCount ticks, which both clear the list and fetch again; the exit flag stops the ticks from
 * fetching once the user leaves. Tapping a row's image stores its position and opens a chooser
 * dialog whose buttons, like every other click here, land in onClick, which checks permissions
 * before starting the camera or album flow with the sensor id.
 */
package com.example.yizhihui.function.profile

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.camera.CameraAct
import com.example.yizhihui.function.identify.IdentifyFlowerAct
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.function.main.GetPhotoFromAlbum
import com.example.yizhihui.function.main.HomeFragment
import com.example.yizhihui.function.plantinfo.BindingFromHualangListActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_device_in_a_gateway.*

import org.jetbrains.anko.find
import org.jetbrains.anko.indeterminateProgressDialog

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class DeviceInAGatewayActivity : ToolBarActivity() {
    /**
     * Set when the user leaves by the back view or the back or home key. TimeCount ticks check it
     * so a running timer stops refetching. Nothing in this activity clears it again.
     */
    private var bIsExitActivity = false
    private var mIsPullUpLoadMore = false
    /**
     * Guards addData so that initData, with its spinner and first fetch, runs once per instance;
     * later addData calls only refresh the adapter.
     */
    private var isAdded = false
    private var mAdapter: KotlinRecycleAdapter? = null


    /**
     * Reached through btnApply. Because isAdded is already true after onCreate, this only notifies
     * the current adapter and does not fetch.
     */
    fun onRefresh() {
        addData()
    }

    private var nCount = 0

    private var mPreListSize = 0
    /**
     * These live in the companion, so the list, the RecyclerView reference and the handler are
     * shared by every instance and outlive a single activity. A new instance reassigns the handler
     * and clears the list on its first fetch.
     */
    companion object {
        private var mRecyclerView: RecyclerView? = null
        /**
         * Public, so other code can post a message with what 1 to force a reload; messages with
         * any other what are ignored.
         */
        var mSensorInfoMsgHandler: Handler? = null
        private var list: ArrayList<String>? = ArrayList<String>()
        private var listLoadmore = ArrayList<String>()
    }


    /**
     * The layout is set before super.onCreate, and the synthetic views iv_back and iv_help_msg are
     * routed to this activity's onClick.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_device_in_a_gateway)
        super.onCreate(savedInstanceState)
        iv_back.setOnClickListener(this)
        iv_help_msg.setOnClickListener(this)
        DeleteActivityApplication.addActivity(this)

        // Created in onCreate, so the no-argument Handler binds to the main thread's Looper and
        // handleMessage runs there.
        mSensorInfoMsgHandler = object : Handler(){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    Log.v("HandleMSG", "$TAG update UI")

                    // Clearing first means a failed or empty reply leaves the shared list empty
                    // rather than stale; only a non-empty reply replaces it.
                    list?.clear()
                    getSensorInfo()
                }
            }
        }

        // The first call runs initData. The adapter lookup that follows finds none yet, because
        // initView runs only after the first successful reply.
        addData()
    }

    /**
     * Keeps mPlantId at '0' when the plant_id extra is missing or empty. The spinner it shows
     * cannot be cancelled by the user and is dismissed by getSensorInfo's callback on any HTTP
     * reply.
     */
    private fun initData() {
        val bundle = intent.getStringExtra("plant_id")
        if (!TextUtils.isEmpty(bundle)) {
            mPlantId = bundle
        }

        mAddSensorType = intent.getIntExtra("add_sensor_type", 0)

        progress = indeterminateProgressDialog("正在寻找花棒中...", "请稍候")
        progress!!.setCancelable(false)

        list?.clear()
        getSensorInfo()
    }

    /**
     * Looks the RecyclerView up by id each time instead of using the companion field. Before
     * initView has run, its adapter is null and the safe call skips the notify.
     */
    private fun addData() {
        if (!isAdded) {
            initData()
            isAdded = true
        }
        val mRecyclerView = findViewById<RecyclerView>(R.id.mRvCommonList)
        val adapter = mRecyclerView.adapter
        adapter?.notifyDataSetChanged()
    }

    /**
     * Runs after each successful non-empty fetch. It sets a vertical layout, a divider and the
     * default animator, then makes a new adapter over the current companion list, which
     * getSensorInfo has just replaced with a new ArrayList.
     */
    fun initView() {
        mRecyclerView = findViewById(R.id.mRvCommonList)

        //创建布局管理
        val layoutManager = LinearLayoutManager(this)
        //设置布局管理器
        layoutManager.orientation = OrientationHelper.VERTICAL
        mRecyclerView?.layoutManager = layoutManager

        //设置分割线
        val divider = DividerItemDecoration(this, OrientationHelper.VERTICAL)
        divider.setDrawable(resources.getDrawable(R.drawable.divider_line))
        mRecyclerView?.addItemDecoration(divider)

        //设置默认动画
        mRecyclerView?.itemAnimator = DefaultItemAnimator()

        val mIntegerAdapter = KotlinRecycleAdapter(this, list)
        mAdapter = mIntegerAdapter
        mRecyclerView?.adapter = mAdapter
        // The listener is set right after the adapter is created, which matters because
        // onBindViewHolder calls it with !!. The stored position later indexes the shared list in
        // onClick.
        mAdapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
                mCurPosition = position
                showSelectDialog()
            }
        })

    }

    /**
     * Binds each '+'-separated record: field 0 is the displayed id, field 1 the name, field 7 the
     * binding state, and field 8 an image path used only when field 7 is '已绑定'.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?): RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var itemClickListener: IKotlinItemClickListener? = null
        private var context: Context? = mContext
        private var list: List<String>? = list

        /**
         * Throws if the list is null. Every list handed over here is a non-null ArrayList: the
         * companion's initial one or one created in getSensorInfo.
         */
        override fun getItemCount(): Int {
            return list?.size!!
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                // Splitting on '+' assumes no field contains '+'. A record from getSensorInfo such
                // as '0012+花棒---0012+<data>+0+0+0+0+未绑定' splits into eight fields. Index 7 is then
                // '未绑定', so the image load is skipped.
                val data = list!![position].split("+")
                holder.sensorName.text = data[1]
                holder.sensorID.text = data[0]
                if ("已绑定" == data[7]) {
                    // The URL is the GlobalValues base plus field 8 plus a fixed 100 by 100 size
                    // request.
                    val curUrl = GlobalValues.URL_GET_PATH + data[8] + "&width=100&height=100"
                    Glide.with(context!!).load(curUrl).into(holder.sensorImage)
                }

                // The listener sits on the head image, not the whole row, and captures the
                // position at bind time.
                holder.itemView.findViewById<ImageView>(R.id.iv_add_head_image).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }


            } catch (e: Exception) {
                // Any failure, such as a record with fewer than eight fields, is only logged. A
                // recycled holder then keeps whatever values were set before the failure.
                Log.e("ErrMsg", e.message)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_add_sensor, parent, false)
            return MyHolder(itemView)
        }

        fun setOnKotlinItemClickListener(mListener: IKotlinItemClickListener){
            this.itemClickListener = mListener
        }

        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }

        /**
         * Looks up the four row views once per holder; each cast fails at creation if
         * item_add_sensor lacks that id.
         */
        class MyHolder(itemView: View?): RecyclerView.ViewHolder(itemView!!) {
            var sensorName: TextView = itemView?.findViewById<TextView>(R.id.tv_sensor_name) as TextView
            var sensorID: TextView = itemView?.findViewById<TextView>(R.id.tv_huabang_id) as TextView
            var sensorImage: ImageView = itemView?.findViewById<ImageView>(R.id.iv_add_head_image) as ImageView
            var sensorAddImage: ImageView = itemView?.findViewById<ImageView>(R.id.iv_add_text_image) as ImageView
        }
    }


    private var bIsFirst = true
    private var mPlantId = "0"
    private var mAddSensorType = 0
    var btnApply : LinearLayout? = null
    private var progress: ProgressDialog? = null
    private lateinit var protocolDlg: Dialog
    private lateinit var bottomDialog: Dialog
    private var mLastPostID = "0"
    private var mCurPosition = 0  //存放当前点击的位置
    private var mSensorId = ""
    //设置请求码
    private val REQUEST_PERMISSION = 1
    /**
     * REQUEST_PERMISSION2 and CHOOSE_PHOTO both equal 2 without clashing: one is matched only in
     * onRequestPermissionsResult and the other only in onActivityResult.
     */
    private val REQUEST_PERMISSION2 = 2
    //相册选择照片的请求码
    private val CHOOSE_PHOTO = 2

    /**
     * Used as a repeating poller. With TIMEOUT_MAX and TIMEOUT it ticks every 5 s over a 365-day
     * span, and each tick clears the shared list and refetches unless bIsExitActivity is set.
     * onFinish does nothing.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {//参数依次为总时长,和计时的时间间隔
        override fun onTick(millisUntilFinished: Long) {
            if(!bIsExitActivity) {
                list?.clear()
                getSensorInfo()
            }
        }

        override fun onFinish() {//计时完毕时触发
        }
    }

    private fun btnApply() {
        onRefresh()
    }

    /**
     * Builds a new chooser dialog on every tap and stores it in bottomDialog, so hideSelectDialog
     * dismisses the most recent one. All four controls route to this activity's onClick.
     */
    fun showSelectDialog() {
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_center_binding_ways, null)
        bottomDialog.setContentView(contentView)
        val choose_album = contentView.find<LinearLayout>(R.id.line_choose_album)
        val choose_camera = contentView.find<LinearLayout>(R.id.line_choose_camera)
        val choose_hualang = contentView.find<LinearLayout>(R.id.line_choose_hualang)
        val choose_close = contentView.find<ImageView>(R.id.iv_choose_close)
        choose_album.setOnClickListener(this@DeviceInAGatewayActivity)
        choose_camera.setOnClickListener(this@DeviceInAGatewayActivity)
        choose_hualang.setOnClickListener(this@DeviceInAGatewayActivity)
        choose_close.setOnClickListener(this@DeviceInAGatewayActivity)
        // The cast relies on setContentView having given contentView MarginLayoutParams. Width is
        // screen width minus 40 dp: on a 1080 px screen at density 3 that is 1080 - 120 = 960 px,
        // leaving 20 dp on each side once centered.
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window.setGravity(Gravity.CENTER)
        bottomDialog.show()
    }

    /**
     * bottomDialog is lateinit, so this throws if showSelectDialog has not run yet; onClick's
     * catch absorbs that.
     */
    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }

    private fun hideHelpTipDlg() {
        protocolDlg.dismiss()
    }

    /**
     * Handles clicks from the toolbar views and both dialogs after the base class's own handling.
     * The three binding choices read the record at mCurPosition from the shared list. If a refresh
     * has shrunk the list in the meantime, the index throws and the catch only prints the stack
     * trace.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        try {
            when (v.id) {
                R.id.iv_help_msg -> {
                    showHelpTipDlg()
                }
                R.id.btn_agree -> {
                    hideHelpTipDlg()
                }
                R.id.btnApply -> {
                    btnApply()
                }
                R.id.iv_choose_close -> {
                    hideSelectDialog()
                }
                R.id.line_choose_hualang -> {
                    hideSelectDialog()
                    // Only field 0, the trimmed display id, is passed on as sensor_id.
                    val sensorID = list!![mCurPosition].split("+")
                    val intent: Intent = Intent(this@DeviceInAGatewayActivity,BindingFromHualangListActivity::class.java)
                    intent.putExtra("sensor_id", sensorID[0])
                    startActivity(intent)
                }
                R.id.line_choose_camera -> {
                    hideSelectDialog()
                    val sensorID = list!![mCurPosition].split("+")
                    // mSensorId is stored before the permission check because the camera may start
                    // only later, from onRequestPermissionsResult.
                    mSensorId = sensorID[0]
                    judgePermission()
                }
                R.id.line_choose_album -> {
                    hideSelectDialog()
                    val sensorID = list!![mCurPosition].split("+")
                    mSensorId = sensorID[0]
                    judgePermission2()

                }
                R.id.iv_back -> {
                    bIsExitActivity = true
                    finish()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Unlike the chooser, this dialog cannot be closed by tapping outside. Its btn_agree button
     * routes to onClick, which dismisses it through the lateinit protocolDlg.
     */
    private fun showHelpTipDlg() {
        protocolDlg = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_add_sensor_tip, null)
        protocolDlg.setContentView(contentView)
        val btnOk = contentView.find<Button>(R.id.btn_agree)
        btnOk.setOnClickListener(this)

        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        protocolDlg.setCanceledOnTouchOutside(false)
        protocolDlg.window.setGravity(Gravity.CENTER)
        protocolDlg.show()
    }

    /**
     * Only records the exit for TimeCount; the key still goes through the base handling unchanged.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_HOME) {
            bIsExitActivity = true

        }
        return super.onKeyDown(keyCode, event)
    }


    @Throws(UnsupportedEncodingException::class)
    private fun lookingforSensor() {
        Fuel.post(GlobalValues.URL_PATH)
                .body("operationCode=LookingforSensor&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&gatewayId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8"))
                .response { _, response, _ ->
                    if (response.statusCode != 200)
                        // Non-200 replies go to GlobalValues.showResponseMsg; the body is parsed
                        // only on a 200.
                        GlobalValues.showResponseMsg(response, this)
                    else{
                        // Both retVal and, on the error path, errMsg must exist in the JSON, or
                        // getString throws inside the callback.
                        val returnVal = Json(String(response.data)).obj().getString("retVal")
                        when (returnVal) {
                            "1" -> {
                                TimeCount(TIMEOUT_MAX,TIMEOUT).start()
                            }
                            else -> {
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                // The method name sent along is read from frame index 2 of the
                                // current thread's stack at the time the callback runs.
                                GlobalValues.handleErrMsg(returnVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                            }
                        }
                    }
                }
    }

    /**
     * Links sensorId to the plant from the plant_id extra. The try covers only building and
     * sending the request; the reply is handled later in the callback, outside it.
     */
    fun bindPlantAndSensor(sensorId: String) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body("operationCode=SensorPlantBind&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&gatewayId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8") + "&sensorId=" + URLEncoder.encode(sensorId, "UTF-8") + "&plantId=" + URLEncoder.encode(mPlantId, "UTF-8"))
                .response { _, response, _ ->
                    if (response.statusCode != 200)
                        GlobalValues.showResponseMsg(response, this)
                    else{
                        val returnVal = Json(String(response.data)).obj().getString("retVal")
                        when (returnVal) {
                            "1" -> {
                                // On success, a message with what 2 and the plant id as arg1 goes
                                // to HomeFragment's handler if one exists, then this screen
                                // closes. toInt needs a numeric id; the default '0' gives 0.
                                val message = Message()
                                message.what = 2
                                message.arg1 = mPlantId.toInt()
                                HomeFragment.mHomeMsgHandler?.sendMessage(message)
                                finish()
                            }
                            else -> {
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(returnVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                            }
                        }
                    }
                }
        } catch (e: java.lang.Exception) {
            e.message
        }
    }


    private val TAG = "DeviceInAGateway"
    /**
     * 24 * 365 * 60 * 60 * 1000 = 31,536,000,000 ms, one 365-day span. The L on the first factor
     * makes the whole product Long, so it does not overflow Int.
     */
    private val TIMEOUT_MAX = 24L * 365 * 60 * 60 * 1000
    /**
     * 5 * 1000 as Long = 5000 ms between TimeCount ticks.
     */
    private val TIMEOUT = 5 * 1000.toLong()

    /**
     * Fetches every sensor under the gateway (flag=1) and turns the reply into the shared record
     * list that the adapter shows.
     */
    private fun getSensorInfo() {
        val bCheckFormat = Ref.BooleanRef()
        // Set to false and never changed here, so every sensor in the reply is added.
        bCheckFormat.element = false
        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body("operationCode=GetAllSensorDataByGateway&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&flag=1" +"&gatewayId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8"))
                .response { _, response, _ ->
                    progress?.dismiss()
                    // The spinner is dismissed before the status check, so it closes on error
                    // replies too.
                    if (response.statusCode != 200)
                        GlobalValues.showResponseMsg(response, this)
                    else {
                        val returnVal = Json(String(response.data)).obj().getString("retVal")
                        when (returnVal) {
                            "1" -> {
                                val sensorList = Json(String(response.data)).obj().getJSONArray("sensorlist")
                                val len = sensorList.length()

                                // With an empty sensorlist neither the list nor the view is
                                // rebuilt. Callers have already cleared the shared list, but the
                                // adapter is not notified.
                                if (len > 0) {
                                    // A new list object replaces the shared one. An adapter built
                                    // earlier still holds the old object, which is why initView
                                    // below attaches a fresh adapter.
                                    list = ArrayList()

                                    var sensorID: String
                                    var sensorName: String
                                    nCount = 0
                                    btnApply?.visibility = View.GONE

                                    for (i in 0..(len - 1)) {
                                        val jsonSensor = sensorList.getJSONObject(i)
                                        var sensorList1 = jsonSensor.getString("sensorkeyid")
                                        val sensorList2 = jsonSensor.getString("sensordata")
                                        // Short keys are padded and cut to 4 characters, longer
                                        // ones cut to their last 6. '12' becomes '000012' then
                                        // '0012'; '12345' becomes '000012345' then '2345';
                                        // '1234567' becomes '234567'.
                                        if (sensorList1.length < 6) {
                                            sensorList1 = "0000" + sensorList1
                                            sensorID = sensorList1.substring(sensorList1.length - 4, sensorList1.length)
                                        } else {
                                            sensorID = sensorList1.substring(sensorList1.length - 6, sensorList1.length)
                                        }
                                        // The display name is the fixed prefix plus the trimmed
                                        // id, e.g. '花棒---0012'.
                                        sensorName = "花棒---" + sensorID

                                        if (!bCheckFormat.element) {
                                            // Eight fields: id, name, raw sensordata, four zeros
                                            // and the unbound state at index 7. This matches what
                                            // the adapter and onClick index into.
                                            list?.add(sensorID + "+" + sensorName + "+" + sensorList2 + "+0+0+0+0+未绑定")
                                        }
                                    }
                                    // Runs once per non-empty reply, after the whole list is
                                    // filled.
                                    initView()
                                }
                            }
                            else -> {
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(returnVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                            }
                        }
                    }
                }
        } catch (e: java.lang.Exception) {
            e.message
        }
    }

//权限请求
fun judgePermission2() {
    //6.0才用动态权限
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Leads to the album picker. On API 23+ only the missing ones of these three permissions
        // are requested, under REQUEST_PERMISSION2. The picker opens at once when none is missing,
        // and always on older versions.
        val permissions: Array<String> = arrayOf(android.Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val mPermissionList = ArrayList<String>()
        // 0..2 covers exactly the three entries of permissions.
        for (i in 0..2) {
            if (this.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i])
            }
        }
        if (mPermissionList.size > 0) {
            ActivityCompat.requestPermissions(this, mPermissionList.toTypedArray(), REQUEST_PERMISSION2)
        } else {
            beginChoosePic()
        }
    } else {
        beginChoosePic()
    }
}

    fun judgePermission() {
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same check as judgePermission2, but it leads to the camera screen under
            // REQUEST_PERMISSION.
            val permissions: Array<String> = arrayOf(android.Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val mPermissionList = ArrayList<String>()
            for (i in 0..2) {
                if (this.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i])
                }
            }
            if (mPermissionList.size > 0) {
                ActivityCompat.requestPermissions(this, mPermissionList.toTypedArray(), REQUEST_PERMISSION)
            } else {
                openCameraAct()
            }
        } else {
            openCameraAct()
        }
    }

    /**
     * result starts at 0, the value of PERMISSION_GRANTED, and becomes PERMISSION_DENIED (-1) if
     * any entry was refused. For example, [0, -1, 0] gives -1 and a toast. An empty grantResults
     * array leaves result at 0 and is treated as granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION2) {
            var result = 0
            for (permission in grantResults) {
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    result = PackageManager.PERMISSION_DENIED
                }

            }
            if(result != PackageManager.PERMISSION_GRANTED) {
                val toast = Toast.makeText(this, "需要对应的权限", Toast.LENGTH_SHORT)
                toast.show()
            } else {
                //获得权限
                beginChoosePic()
            }
        } else if (requestCode == REQUEST_PERMISSION) {
            // Same grant check as above, leading to openCameraAct instead of the picker.
            var result = 0
            for (permission in grantResults) {
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    result = PackageManager.PERMISSION_DENIED
                }

            }
            if(result != PackageManager.PERMISSION_GRANTED) {
                val toast = Toast.makeText(this, "需要对应的权限", Toast.LENGTH_SHORT)
                toast.show()

            } else {
                openCameraAct()
            }
        }
    }


    /**
     * Passes the selected sensor id and camera_type 1 to CameraAct.
     */
    private fun openCameraAct() {
        val bundle = Bundle()
        bundle.putString("sensor_id", mSensorId)
        bundle.putInt("camera_type", 1)
        CameraAct.start(this, bundle)
    }

    /**
     * Opens the system image picker. The result comes back to onActivityResult under CHOOSE_PHOTO.
     */
    private fun beginChoosePic() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        //一个startActivityForResult对应一个onActivityResult
        //要求返回数据，采取协议CHOOSE_PHOTO
        this.startActivityForResult(intent, CHOOSE_PHOTO)
    }

    /**
     * Hands the picked file path, the selected sensor id and camera_type 1 to IdentifyFlowerAct.
     */
    private fun sendPhotoToIdentify(photoPath: String) {
        val bundle = Bundle()
        bundle.putString("photo_path", photoPath)
        bundle.putString("sensor_id", mSensorId)
        bundle.putInt("camera_type", 1)
        IdentifyFlowerAct.start(this, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Acts only on a successful CHOOSE_PHOTO result; data!! assumes a RESULT_OK pick always
        // carries an Intent.
        if (requestCode == this.CHOOSE_PHOTO && resultCode == Activity.RESULT_OK && activity != null) {
            if (data!!.data != null) {
                val mPicPath = GetPhotoFromAlbum.getRealPathFromUri(this, data.data)
                // A Uri that GetPhotoFromAlbum cannot turn into a path is ignored without any
                // message.
                if (mPicPath != null) {
                    this.sendPhotoToIdentify(mPicPath)
                }
            }
        }
        // The base class receives every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
