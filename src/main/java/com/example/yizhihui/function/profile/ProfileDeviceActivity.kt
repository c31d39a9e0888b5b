package com.example.yizhihui.function.profile

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.event.UpdateProfileDeviceUIEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.camera.CameraAct
import com.example.yizhihui.function.flowergallery.AddEquipmentAct
import com.example.yizhihui.function.gatewaysensor.AddSensorTipMsgActivity
import com.example.yizhihui.function.identify.IdentifyFlowerAct
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.function.main.GetPhotoFromAlbum
import com.example.yizhihui.function.plantinfo.BindingFromHualangListActivity
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel

import java.net.URLEncoder

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.indeterminateProgressDialog

/**
 * Passes itself as the click listener for its own views and for every dialog it builds, so all
 * taps arrive in the onClick override below and are routed by view id.
 */
class ProfileDeviceActivity : ToolBarActivity() {
    internal val TAG = "ProfileDeviceInfo"
    /**
     * Replaced on every initData call and force-unwrapped in initGatewayInfo and getSensorInfo, so
     * initData must run before either request is sent.
     */
    internal var progress: ProgressDialog? = null
    internal var list: ArrayList<String>? = ArrayList()
    /**
     * initUI sets this to 0 when GlobalValues.gwIdFromHardware is empty and to 1 otherwise, and
     * then picks which sections to show from it.
     */
    var curGatewayNum: Int = 0
    private lateinit var bottomDialog: Dialog
    internal lateinit var bindingWays: Dialog
    private lateinit var ferliziterTipDlg: Dialog
    /**
     * Both are set together when an unbound row is tapped. The camera and plant-library branches
     * of onClick read mCurPosition, and openCameraAct and sendPhotoToIdentify read mSensorId.
     */
    private var mCurPosition: Int = 0
    private var mSensorId = ""
    /**
     * REQUEST_PERMISSION is only used with requestPermissions. CHOOSE_PHOTO (2) is an activity
     * request code and differs from the codes 1 and 10 that onActivityResult also handles.
     */
    private val REQUEST_PERMISSION = 1
    private val CHOOSE_PHOTO = 2

    /**
     * Runs on the main thread for every UpdateProfileDeviceUIEvent. It reloads the whole page
     * through initData, which also builds a new progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: UpdateProfileDeviceUIEvent) {
        Log.i(TAG, "onReceivedEvent: ==================>>>>>>>>>>> i am here. ")
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so whatever the base class does in its onCreate
        // already sees this content view.
        setContentView(R.layout.activity_profile_device)
        super.onCreate(savedInstanceState)
        title = "设备"

        registerEventBus()

        // initViewAndEvent must come first: it creates mDeviceMsgHandler before initData starts
        // the first network request.
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        findViewById<ImageView>(R.id.img_device_gateway1).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_device_gateway2).setOnClickListener(this)
        findViewById<RadioButton>(R.id.radio1_device_gateway).setOnClickListener(this)
        findViewById<RadioButton>(R.id.radio2_device_gateway).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_ferliziter_tip).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_add_sensor).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_go_to_add_gw).setOnClickListener(this)

        DeleteActivityApplication.addActivity(this@ProfileDeviceActivity)

        // Created with the no-argument Handler constructor during onCreate, so it is bound to the
        // main thread's looper. Message what == 1 clears the rows in place and fetches the sensor
        // list again. Any other what value is ignored.
        mDeviceMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    Log.i("HandleMSG", "$TAG update UI")
                    list?.clear()
                    getSensorInfo()
                }
            }
        }
    }

    private fun initGatewayInfo(): Int {
        // Set by the response handler when it takes over dismissing the progress dialog
        val isProgressDismissed = Ref.BooleanRef()
        try {
            progress!!.show()
            // The user id and token are URL-encoded as UTF-8 before being joined into a form body.
            // For example, a token "a&b" is sent as "a%26b", so it cannot be read as the start of
            // another field.
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetGwInfo&userId=" +
                            URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" +
                            URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"))
                    .response(GatewayInfoResponse(this, isProgressDismissed))
        } catch (e: Exception) {
            // Any exception from showing the dialog or building the request is swallowed here. The
            // finally block still runs.
            e.message
        } finally {
            // Runs on both success and failure. It dismisses the dialog unless the flag is already
            // true at the moment the block executes.
            if (!isProgressDismissed.element)
                progress!!.dismiss()
        }
        // The value is a constant, and initData ignores it.
        return 0
    }

    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var list = list
        private var context = mContext
        /**
         * Force-unwrapped on row taps, so setOnKotlinItemClickListener must be called before a row
         * can be tapped. initView does this right after creating the adapter.
         */
        private var itemClickListener: IKotlinItemClickListener? = null

        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }

        /**
         * Caches every view an item needs in one lookup. The casts throw if item_device_list lacks
         * any of these ids or uses a different view type for one.
         */
        class MyHolder : RecyclerView.ViewHolder {
            var sensorName: TextView
            var sensorBinding: TextView
            var sensorQ: TextView
            var sensorM: TextView
            var sensorT: TextView
            var sensorL: TextView
            var sensorF: TextView
            var sensorImage: ImageView
            var sensorQImage: ImageView
            var sensorStatusCircle: TextView
            var sensorStatus: TextView
            var lineNoBinding: LinearLayout
            var lineHasBinding: LinearLayout

            /**
             * A null itemView fails here on the non-null assertion before any lookup runs.
             */
            constructor(itemView: View?) : super(itemView!!) {
                sensorName = itemView.findViewById<View>(R.id.text_device_flower_name) as TextView
                sensorImage = itemView.findViewById<View>(R.id.img_sensor1) as ImageView
                sensorQImage = itemView.findViewById<View>(R.id.iv_show_Q) as ImageView
                sensorBinding = itemView.findViewById<View>(R.id.tv_device_note) as TextView
                sensorQ = itemView.findViewById<View>(R.id.tv_show_Q) as TextView
                sensorM = itemView.findViewById<View>(R.id.tv_show_M) as TextView
                sensorT = itemView.findViewById<View>(R.id.tv_show_T) as TextView
                sensorL = itemView.findViewById<View>(R.id.tv_show_L) as TextView
                sensorF = itemView.findViewById<View>(R.id.tv_show_F) as TextView
                sensorStatusCircle = itemView.findViewById<View>(R.id.tv_status_circle) as TextView
                sensorStatus = itemView.findViewById<View>(R.id.tv_sensor_status) as TextView
                lineNoBinding = itemView.findViewById<View>(R.id.line_no_binding) as LinearLayout
                lineHasBinding = itemView.findViewById<View>(R.id.line_has_binding) as LinearLayout
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_device_list, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            // Throws if the list is null. The activity only ever passes a list that it created
            // non-null.
            return list?.size!!
        }

        /**
         * The whole bind runs inside one try. A record with too few fields or a non-numeric
         * battery value is logged, and the row keeps whatever an earlier bind left in those views.
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                // This local shadows the adapter's list field for the rest of the method.
                val list = list!![position].split("\u0001")

                holder.sensorName.text = GlobalValues.showFixedText2(list[1], 3)

                // toInt accepts only an integer string, so a value such as "85.5" throws
                // NumberFormatException and lands in the catch below.
                val q = list[3].toInt()
                val qText = "$q%"

                // Worked case: q = 7 shows the 0–19 icon with red text, and q = 45 shows the 40–59
                // icon with black text. Any value outside 0..79, including a negative one, reaches
                // the final else and gets the 80–100 icon.
                if (q in 0..19) {
                    holder.sensorQImage.setImageResource(R.drawable.icon_me_battery_0_to_19)
                    holder.sensorQ.text = qText
                    holder.sensorQ.setTextColor(context.resources.getColor(R.color.red))
                } else {
                    val srcId: Int
                    if (q in 20..39) {
                        srcId = R.drawable.icon_me_battery_20_to_39
                    } else if (q in 40..59) {
                        srcId = R.drawable.icon_me_battery_40_to_59
                    } else if (q in 60..79) {
                        srcId = R.drawable.icon_me_battery_60_to_79
                    } else {
                        srcId = R.drawable.icon_me_battery_80_to_100
                    }

                    holder.sensorQImage.setImageResource(srcId)
                    holder.sensorQ.text = qText
                    holder.sensorQ.setTextColor(context.resources.getColor(R.color.black))
                }

                // The size is set on every bind, whichever branch ran above.
                holder.sensorQ.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                val status = list[10]
                holder.sensorStatus.text = status
                // Only the exact string "online" counts as online. Any other value, such as
                // "Online" or an empty string, gets the red dot and red text.
                if (status == "online") {
                    holder.sensorStatusCircle.background = context.resources.getDrawable(R.drawable.shape_circle4)
                    holder.sensorStatus.setTextColor(context.resources.getColor(R.color.huaJiang3))
                } else {
                    holder.sensorStatusCircle.background = context.resources.getDrawable(R.drawable.shape_circle5)
                    holder.sensorStatus.setTextColor(context.resources.getColor(R.color.red))
                }

                // The binding state in field 7 decides which of the two row layouts is visible.
                // Bound rows show readings, and unbound rows show a tip.
                if ("已绑定" == list[7]) {
                    holder.lineNoBinding.visibility = View.GONE
                    holder.lineHasBinding.visibility = View.VISIBLE

                    // Field 8 is appended to GlobalValues.URL_GET_PATH, and a fixed 100 by 100
                    // size is requested.
                    val imgUrl = GlobalValues.URL_GET_PATH + list[8] + "&width=100&height=100"
                    Glide.with(context)
                            .load(imgUrl)
                            .into(holder.sensorImage)

                    holder.sensorM.text = "湿度：" + list[6] + "%"
                    holder.sensorT.text = "温度：" + list[4] + "℃"
                    holder.sensorL.text = "光照：" + list[5] + "lx"

                    // Fertility is shown only when field 11 is neither "-1" nor empty. For
                    // example, "-1" renders as "肥力：-- us/cm".
                    if ("-1" != list[11] && list[11].isNotEmpty()) {
                        holder.sensorF.text = "肥力：" + list[11] + "us/cm"
                    } else {
                        holder.sensorF.text = "肥力：-- us/cm"
                    }
                } else {
                    // Unbound rows replace the name with fixed text. A non-empty field 9 means the
                    // sensor was unbound before, so the plant image is loaded and dimmed with a
                    // color filter. An empty field 9 shows the add icon with 30px padding.
                    holder.lineNoBinding.visibility = View.VISIBLE
                    holder.lineHasBinding.visibility = View.GONE

                    holder.sensorName.text = "花棒"
                    if (list[9].isNotEmpty()) {
                        val imgUrl = GlobalValues.URL_GET_PATH + list[8] + "&width=100&height=100"
                        Glide.with(context)
                                .load(imgUrl)
                                .into(holder.sensorImage)

                        holder.sensorBinding.text = "最近与植物解绑时间:" + list[9]
                        holder.sensorImage.setColorFilter(context.resources.getColor(R.color.color_60_white))
                    } else {
                        holder.sensorBinding.text = "初次连接，还未与植物绑定"
                        holder.sensorBinding.setTextColor(context.resources.getColor(R.color.sensorTipColor))
                        holder.sensorImage.setImageResource(R.drawable.ic_add_sensor33)
                        holder.sensorImage.setPadding(30, 30, 30, 30)
                    }
                }

                // The listener is reattached on every bind and reports the position captured at
                // this bind.
                holder.itemView.findViewById<LinearLayout>(R.id.line_sensor).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                    }
                })
            } catch (e: Exception) {
                Log.e("ErrMsg", e.message)
            }
        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }
    }

    /**
     * Switches the page between the empty-device state and the single-gateway state, based only on
     * whether a hardware gateway id is known.
     */
    internal fun initUI() {
        // Example: an empty gwIdFromHardware gives 0, which hides the gateway and sensor sections
        // and shows line_device_empty. Any non-empty id gives 1.
        curGatewayNum = if (GlobalValues.gwIdFromHardware.isEmpty()) 0 else 1

        when (curGatewayNum) {
            0 -> {
                findViewById<LinearLayout>(R.id.line_first_gw_info).visibility = View.GONE
                findViewById<LinearLayout>(R.id.line6).visibility = View.GONE
                findViewById<LinearLayout>(R.id.line_second_gw_info).visibility = View.GONE

                findViewById<TextView>(R.id.text_show_no_data1).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_view_device_list).visibility = View.GONE
                findViewById<TextView>(R.id.text_show_no_data2).visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the add button's space in the layout while
                // hiding it.
                findViewById<ImageView>(R.id.iv_add_sensor).visibility = View.INVISIBLE

                findViewById<LinearLayout>(R.id.line_gw_and_sensor).visibility = View.GONE
                findViewById<LinearLayout>(R.id.line_device_empty).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<LinearLayout>(R.id.line_first_gw_info).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.line6).visibility = View.GONE
                findViewById<LinearLayout>(R.id.line_second_gw_info).visibility = View.GONE
                findViewById<RadioButton>(R.id.radio1_device_gateway).isChecked = true
                // The no-data text is made visible only when the list is empty at the moment
                // initUI runs. This branch never hides it.
                if (list?.size == 0) {
                    findViewById<TextView>(R.id.text_show_no_data2).visibility = View.VISIBLE
                }

                findViewById<LinearLayout>(R.id.line_gw_and_sensor).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_device_empty).visibility = View.GONE
            }

            2 -> {
                findViewById<LinearLayout>(R.id.line_first_gw_info).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_second_gw_info).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.radio1_device_gateway).isChecked = true
            }
            else -> {
                ToastShow.showToastDlg("花盒数大于2个", this)
            }
        }
    }

    /**
     * Called from onCreate, from onReceivedEvent and for request code 1 in onActivityResult. It
     * clears the rows in place without notifying the adapter, then requests gateway info.
     */
    private fun initData() {
        Log.v(TAG, "gateway id = " + GlobalValues.gwIdFromHardware)

        progress = indeterminateProgressDialog("正在努力加载页面", "请稍候")
        // The dialog cannot be cancelled with the back key, so it stays up until code dismisses
        // it.
        progress!!.setCancelable(false)

        list?.clear()
        initGatewayInfo()
    }

    /**
     * Uses GlobalValues.gwIdFromHardware as the gatewayId form field, and the reply goes to
     * SensorInfoResponse. Unlike initGatewayInfo, there is no finally block: the progress dialog
     * is dismissed here only when an exception is thrown, and otherwise it is left showing after
     * the request starts.
     */
    internal fun getSensorInfo() {
        try {
            progress!!.show()
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetSensorDataByGateway&userId=" +
                            URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" +
                            URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&gatewayId=" +
                            URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8"))
                    .response(SensorInfoResponse(this))
        } catch (e: Exception) {
            e.message
            progress!!.dismiss()
        }
    }

    /**
     * Builds a centered confirmation dialog showing msg. Its cancel and OK buttons are routed
     * through onClick by id.
     */
    private fun showSelectDialog2(msg: String) {
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_gw_del_gw, null)
        bottomDialog.setContentView(contentView)
        val btn = contentView.findViewById<Button>(R.id.btn_delete_cancel)
        val btnOK = contentView.findViewById<Button>(R.id.btn_delete_ok)
        btn.setOnClickListener(this)
        btnOK.setOnClickListener(this)

        val iTVMSG = bottomDialog.findViewById<TextView>(R.id.tv_gw_delete_msg)
        iTVMSG.text = msg

        // The cast relies on setContentView having run above, because the inflated view gets its
        // layout params only once it has been added to the dialog. Width example: a 1080px screen
        // at density 3 gives 1080 - 120 = 960px.
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        // A touch outside the dialog closes it, in the same way as the cancel button.
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window.setGravity(Gravity.CENTER)
        bottomDialog.show()
    }

    private fun hideSelectDialog2() {
        bottomDialog.dismiss()
    }

    /**
     * Builds a fresh vertical adapter over the current list reference each time it is called. A
     * tap on a bound row only shows a toast. A tap on an unbound row stores its position and its
     * field 0 as the sensor id, then offers the binding choices.
     */
    internal fun initView() {
        val rvList = findViewById<RecyclerView>(R.id.recycler_view_device_list)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvList?.layoutManager = layoutManager
        val adapter = KotlinRecycleAdapter(this, list)
        rvList?.adapter = adapter
        adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
                try {
                    val listStr = list!![position].split("\u0001")
                    Log.i(TAG, "onItemClickListener: list[" + position + "] -- >> " + list!![position])
                    if ("已绑定" == listStr[7]) {
                        ToastShow.showToastDlg("该花棒已绑定植物", context)
                    } else {
                        mCurPosition = position
                        mSensorId = listStr[0]
                        showBindingWaysDialog()
                    }
                } catch (e: Exception) {
                    // printStackTrace writes the trace itself and returns Unit, so the logged text
                    // ends in "kotlin.Unit".
                    Log.e(TAG, "onItemClickListener: ${e.printStackTrace()}")
                }
            }
        })
    }

    /**
     * Reads a plant record with at least 31 fields, since index 30 is read. A shorter record
     * throws IndexOutOfBoundsException before all extras are set.
     */
    private fun sendData2DetailActivity(intent: Intent, type: String, listStr: List<String>) {
        intent.putExtra("plant_input_type", type)//来自哪里

        intent.putExtra("plant_id", listStr[0])//植物Id
        intent.putExtra("plant_name", listStr[1])//植物名
        intent.putExtra("plant_icon", listStr[2])//植物图标id
        intent.putExtra("plant_note", listStr[3])//植物介绍
        // The indices are not in extra order: temperature is 4, humidity 6 and light 5. The
        // warning fields below are likewise 12, 14 and 13. Keep these pairs aligned when editing.
        intent.putExtra("plant_t", listStr[4])//植物温度
        intent.putExtra("plant_m", listStr[6])//植物湿度
        intent.putExtra("plant_l", listStr[5])//植物光照
        intent.putExtra("plant_f", listStr[30])//植物肥力

        intent.putExtra("plant_warning_t", listStr[12])//植物预警温度
        intent.putExtra("plant_warning_m", listStr[14])//植物预警湿度
        intent.putExtra("plant_warning_l", listStr[13])//植物预警光照
        intent.putExtra("plant_warning_w_s", listStr[15])//植物预警浇水开关

        intent.putExtra("plant_seven_day_plan", listStr[16])//植物近七天计划
        intent.putExtra("plant_has_sensor", listStr[11])//植物是否绑定探头

        intent.putExtra("alias", listStr[19])//植物 -- 别名
        intent.putExtra("t1", listStr[20])//植物 -- t1
        intent.putExtra("t2", listStr[21])//植物 -- t2
        intent.putExtra("m1", listStr[22])//植物 -- m1
        intent.putExtra("m2", listStr[23])//植物 -- m2
        intent.putExtra("m3", listStr[24])//植物 -- m3
        intent.putExtra("m4", listStr[25])//植物 -- m4
        intent.putExtra("l1", listStr[26])//植物 -- l1
        intent.putExtra("l2", listStr[27])//植物 -- l2
        intent.putExtra("l3", listStr[28])//植物 -- l3
        intent.putExtra("l4", listStr[29])//植物 -- l4

        // An empty cycle is sent as "0", and any other value is passed through. For example, ""
        // becomes "0" and "3" stays "3". The fertilizer cycle below follows the same rule.
        if (listStr[8] == "") {
            intent.putExtra("water_cycle", "0")//植物浇水计划 -- 几天一次
        } else {
            intent.putExtra("water_cycle", listStr[8])//植物浇水计划 -- 几天一次
        }

        if (listStr[9] == "") {
            intent.putExtra("fertilizer_cycle", "0")//植物施肥计划 -- 几天一次
        } else {
            intent.putExtra("fertilizer_cycle", listStr[9])
        }
    }

    /**
     * Offers three ways to bind the tapped sensor (album, camera, plant library) plus a close
     * icon. All four go to onClick. The sizing follows the same pattern as showSelectDialog2.
     */
    private fun showBindingWaysDialog() {
        bindingWays = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_center_binding_ways, null)
        bindingWays.setContentView(contentView)

        val llChooseAlbum = contentView.findViewById<LinearLayout>(R.id.line_choose_album)
        val llChooseCamera = contentView.findViewById<LinearLayout>(R.id.line_choose_camera)
        val llChooseHualang = contentView.findViewById<LinearLayout>(R.id.line_choose_hualang)
        val ivChooseClose = contentView.findViewById<ImageView>(R.id.iv_choose_close)

        llChooseAlbum.setOnClickListener(this)
        llChooseCamera.setOnClickListener(this)
        llChooseHualang.setOnClickListener(this)
        ivChooseClose.setOnClickListener(this)

        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        bindingWays.setCanceledOnTouchOutside(true)
        bindingWays.window.setGravity(Gravity.CENTER)
        bindingWays.show()
    }

    private fun hideBindingWaysDialog() {
        bindingWays.dismiss()
    }

    /**
     * Passes the current text of the first gateway's title and status views as CharSequence
     * extras. It starts the screen with request code 10, so a new name returned as gw_name
     * replaces this title in onActivityResult.
     */
    private fun gatewayDev1() {
        val tvTitle1 = findViewById<TextView>(R.id.text_gw_dev1).text
        val tvStatus1 = findViewById<TextView>(R.id.text_gw1_status).text

        var gwId = ""
        val gwNameList = GlobalValues.deviceInfo?.keys
        if (gwNameList != null) {
            for (item in gwNameList) {
                gwId = item
            }
        }

        val intent = Intent(this, ProfileDeviceGatewayActivity::class.java)
        intent.putExtra("gatewayName", tvTitle1)
        intent.putExtra("gatewayStatus", tvStatus1)
        // The id sent here is GlobalValues.gwIdFromServer, not the gwId computed by the loop
        // above.
        intent.putExtra("gatewayId", GlobalValues.gwIdFromServer)
        startActivityForResult(intent, 10)
    }

    private fun gatewayDev2() {
        val tvTitle2 = findViewById<TextView>(R.id.text_gw_dev2).text
        val tvStatus2 = findViewById<TextView>(R.id.text_gw2_status).text

        // The loop leaves gwId as the last key in the map's iteration order. A null or empty
        // deviceInfo leaves it as "".
        var gwId = ""
        val gwNameList = GlobalValues.deviceInfo?.keys
        if (gwNameList != null) {
            for (item in gwNameList) {
                gwId = item
            }
        }

        val intent = Intent(this, ProfileDeviceGatewayActivity::class.java)
        intent.putExtra("gatewayName", tvTitle2)
        intent.putExtra("gatewayStatus", tvStatus2)
        intent.putExtra("gatewayId", gwId)
        // Started without a request code, so no result comes back to update the second gateway's
        // title.
        startActivity(intent)

    }

    private fun radioGateway1() {
        if (findViewById<RadioButton>(R.id.radio1_device_gateway).isChecked) {
            findViewById<RadioButton>(R.id.radio2_device_gateway).isChecked = false
        }

        // A new ArrayList is assigned instead of clearing the old one, so initView must run next
        // to build an adapter that points at it.
        list = ArrayList()
        for (i in 1..10) {
            list?.add("我是条目" + i)
        }
        initView()
    }

    private fun radioGateway2() {
        if (findViewById<RadioButton>(R.id.radio2_device_gateway).isChecked) {
            findViewById<RadioButton>(R.id.radio1_device_gateway).isChecked = false
        }

        list = ArrayList()
        for (i in 1..6) {
            list?.add("我是条目" + i)
        }
        initView()
    }

    /**
     * Only closes the dialog.
     */
    private fun btnDeleteOK() {
        hideSelectDialog2()
    }

    override fun onClick(v: View) {
        // The base class handles the click first, and then the activity's own ids are matched. Any
        // exception in a branch is logged rather than propagated.
        super.onClick(v)
        try {
            when (v.id) {
            //        点击选择绑定植物-相册
                R.id.line_choose_album -> {
                    // Opens the system image picker. The chosen image returns through
                    // onActivityResult as CHOOSE_PHOTO.
                    beginChoosePic()
                }
            //        点击选择绑定植物-相机
                R.id.line_choose_camera -> {
                    hideBindingWaysDialog()
                    val listStr = list!![mCurPosition].split("\u0001")
                    // Opens the camera now, or after the permission callback, using the mSensorId
                    // stored when the row was tapped.
                    judgePermission()
                }
            //        点击选择绑定植物-花棒库
                R.id.line_choose_hualang -> {
                    hideBindingWaysDialog()
                    val listStr = list!![mCurPosition].split("\u0001")
                    val intent = Intent(this, BindingFromHualangListActivity::class.java)
                    // Passes field 0 of the record at the stored position as the sensor id.
                    intent.putExtra("sensor_id", listStr[0])
                    startActivity(intent)
                }
            //        关闭选择绑定植物dialog
                R.id.iv_choose_close -> {
                    hideBindingWaysDialog()
                }
            //        跳转添加网关界面
                R.id.tv_go_to_add_gw -> {
                    GlobalValues.bIsFromMyDeviceEmptyUI = true
                    AddEquipmentAct.start(this)
                }
            //        跳转添加探头界面
                R.id.iv_add_sensor -> {
                    addSensorActivity()
                }
            //        删除网关提示-取消
                R.id.btn_delete_cancel -> {
                    // These buttons exist only after showSelectDialog2 has run, so bottomDialog is
                    // initialized whenever this branch is reached.
                    bottomDialog.dismiss()
                }
            //        删除网关提示-确认
                R.id.btn_delete_ok -> {
                    btnDeleteOK()
                }
            //        跳转网关界面
                R.id.img_device_gateway1 -> {
                    gatewayDev1()
                }
            //        跳转网关界面
                R.id.img_device_gateway2 -> {
                    gatewayDev2()
                }
            //        电解质含量说明dlg显示
                R.id.iv_ferliziter_tip -> {
                    showFerliziterTipDlg()
                }
            //        电解质含量说明dlg隐藏
                R.id.tv_ferliziter_agree -> {
                    hideFerliziterTipDlg()
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "onClick: ${e.printStackTrace()}")
        }
    }

    /**
     * Reached only from the agree button, which exists only after showFerliziterTipDlg has
     * assigned the dialog.
     */
    private fun hideFerliziterTipDlg() {
        ferliziterTipDlg.dismiss()
    }

    private fun showFerliziterTipDlg() {
        ferliziterTipDlg = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_ferliziter_value_tip, null)
        ferliziterTipDlg.setContentView(contentView)

        val tvOK = contentView.findViewById<TextView>(R.id.tv_ferliziter_agree)

        tvOK.setOnClickListener(this)

        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        // Touches outside the dialog do not close it. The agree button, routed through onClick,
        // does.
        ferliziterTipDlg.setCanceledOnTouchOutside(false)
        ferliziterTipDlg.window.setGravity(Gravity.CENTER)
        ferliziterTipDlg.show()
    }

    private fun addSensorActivity() {
        startActivity(Intent(this, AddSensorTipMsgActivity::class.java))
    }

    private fun beginChoosePic() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        startActivityForResult(intent, CHOOSE_PHOTO)
    }

    /**
     * Request code 1 reloads the page, code 10 applies a renamed first gateway, and CHOOSE_PHOTO
     * turns the picked URI into a file path and sends it to identification. The super call runs
     * after this handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK) {
                initData()
            }
            10 -> if (resultCode == Activity.RESULT_OK && data != null) { //名字修改
                val name = data.getStringExtra("gw_name")
                if (name != null) {
                    val tvTitle1 = findViewById<TextView>(R.id.text_gw_dev1)
                    tvTitle1.text = name
                }
            }
            CHOOSE_PHOTO -> if (resultCode == Activity.RESULT_OK && activity != null) {
                // A picked result whose URI cannot be resolved to a path is ignored without any
                // message.
                if (data!!.data != null) {
                    val uri = data.data
                    val imagePath = GetPhotoFromAlbum.getRealPathFromUri(this, uri!!)
                    if (imagePath != null) {
                        sendPhotoToIdentify(imagePath)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * On API 23 and above, it collects only the permissions not yet granted and requests just
     * those. For example, with camera granted and storage denied, two permissions are requested.
     * When nothing is missing, or below API 23, the camera opens directly.
     */
    fun judgePermission() {
        val permissions = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionList = ArrayList<String>()
            for (permission in permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission)
                }
            }
            if (permissionList.size > 0) {
                ActivityCompat.requestPermissions(this, permissionList.toTypedArray(), REQUEST_PERMISSION)
            } else {
                openCameraAct()
            }
        } else {
            openCameraAct()
        }
    }

    /**
     * A single denied permission shows a toast and stops. The camera opens only after every
     * permission in the loop is granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION) {
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    val toast = Toast.makeText(this, "需要对应的权限", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
            }
            openCameraAct()
        }
    }

    /**
     * Sends the stored sensor id together with the same camera_type value that sendPhotoToIdentify
     * uses.
     */
    private fun openCameraAct() {
        val bundle = Bundle()
        bundle.putString("sensor_id", mSensorId)
        bundle.putInt("camera_type", 5)
        CameraAct.start(this, bundle)
    }

    private fun sendPhotoToIdentify(photoPath: String) {
        //跳转识别界面
        val bundle = Bundle()
        bundle.putString("photo_path", photoPath)
        bundle.putString("sensor_id", mSensorId)
        bundle.putInt("camera_type", 5)
        IdentifyFlowerAct.start(this, bundle)
    }

    /**
     * The isInitialized check is needed because reading an unassigned lateinit property throws.
     * Dismissing the dialogs before the activity goes away avoids a leaked-window error.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::bindingWays.isInitialized) {
            hideBindingWaysDialog()
        }
        if (progress != null) {
            progress!!.dismiss()
        }
    }

    companion object {

        /**
         * Held statically so code outside this activity can send message 1 to reload the sensor
         * list. Each new instance replaces it in initViewAndEvent, and the anonymous Handler keeps
         * a reference to the activity that created it.
         */
        var mDeviceMsgHandler: Handler? = null
    }
}
