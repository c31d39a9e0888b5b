/*
 * Shows one flower box (a gateway described by a GwInfoBean) with a header and a list of its
 * sensors, and lets the user bind or rebind a plant to a sensor. start() puts the bean in the
 * intent, and onCreate runs initView, then initData: parseIntent fills the header, sets the shared
 * read-only state and builds the list, and only then does getFlowerSticks fetch the sensors over
 * HTTP. Item taps reach jump2PlantDetail or judgeButtonBehavior, which store mSensorId and open
 * the binding dialog. The album, camera and gallery-list choices then check permissions and pass
 * mSensorId on. EventBus events refresh the name or reload the list.
 */
package com.example.yizhihui.function.profile

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.bean.FlowerStickBean
import com.example.yizhihui.bean.GwInfoBean
import com.example.yizhihui.event.ChangeFlowerBoxNameSucEvent
import com.example.yizhihui.event.UpdateDeviceAndSensorEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.FlowerStickAdapter
import com.example.yizhihui.function.camera.CameraAct
import com.example.yizhihui.function.flowergallery.AddEquipmentAct
import com.example.yizhihui.function.gatewaysensor.AddSensorTipMsgActivity
import com.example.yizhihui.function.identify.IdentifyFlowerAct
import com.example.yizhihui.function.main.GetPhotoFromAlbum
import com.example.yizhihui.function.plantinfo.BindingFromHualangListActivity
import com.example.yizhihui.function.plantinfo.PlantDetail2
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.GetSensorDataByGatewayParam
import com.example.yizhihui.utils.TurnDataUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.imageResource

class FlowerBoxDetailAct : BaseActivity() {

    companion object {
        /**
         * Intent extra key under which start() stores the GwInfoBean and parseIntent reads it
         * back.
         */
        val BOX_BEAN = "BOX_BEAN"
        fun start(context: Context, gwInfoBean: GwInfoBean) {
            val intent = Intent(context, FlowerBoxDetailAct::class.java)
            intent.putExtra(BOX_BEAN, gwInfoBean)
            context.startActivity(intent)
        }
    }

    private val TAG = "FlowerBoxDetailAct"
    /**
     * Sensor chosen by bindPlant or rebindPlant; it stays empty until one is picked, and the
     * gallery-list, camera and photo-identify paths all forward it.
     */
    private var mSensorId = ""
    /**
     * Set once in parseIntent before initRecycler, because the adapter takes its value at
     * construction and a later change would not reach it.
     */
    internal var isShared = false

    internal lateinit var gwInfoBean: GwInfoBean
    internal lateinit var flowerSticksList: ArrayList<FlowerStickBean>
    private lateinit var flowerStickAdapter: FlowerStickAdapter

    /**
     * Shared by the back button and the edit button, which initView relabels as "+" and which
     * opens the add-device flow.
     */
    private val onclickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
            R.id.btnEdit -> {
                addDevice()
            }
        }
    }
    /**
     * Created anew on each showBindingWaysDialog call, so it always points to the dialog shown
     * last; before the first call it is uninitialized.
     */
    internal lateinit var bindingWays: Dialog

    /**
     * Copies only the new name into the held bean and redraws the header; the status and share
     * flag are left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedChangeFlowerBoxNameEvent(event: ChangeFlowerBoxNameSucEvent) {
        gwInfoBean.gwName = event.gwInfoBean.gwName
        setHeader()
    }

    /**
     * Overload with the same name; EventBus picks the handler by event type, and this one reloads
     * the sensor list from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedChangeFlowerBoxNameEvent(event: UpdateDeviceAndSensorEvent) {
        getFlowerSticks()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_flower_box_detail)
        super.onCreate(savedInstanceState)
        registerEventBus()
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.btnEdit).text = "+"
        setOnclickListener(onclickListener, findViewById(R.id.btnBack), findViewById(R.id.btnEdit))
    }

    private fun initData() {
        parseIntent()
        getFlowerSticks()
    }

    /**
     * Casts the extra directly, so a missing or wrong-typed BOX_BEAN fails here, before any later
     * step runs.
     */
    private fun parseIntent() {
        gwInfoBean = intent.getParcelableExtra<Parcelable>(BOX_BEAN) as GwInfoBean
        findViewById<TextView>(R.id.tvTitle).text = gwInfoBean.gwName
        //顶部信息
        setHeader()
        //分享过来的，不可编辑，不可跳转详情
        if (TextUtils.equals(gwInfoBean.share, "1")) {
            isShared = true
            setReadOnly()
            findViewById<ImageView>(R.id.ivEnter).visibility = View.INVISIBLE
        }
        //花条列表
        initRecycler()
    }

    private fun setReadOnly() {
        findViewById<TextView>(R.id.btnEdit).visibility = View.GONE
    }

    /**
     * Called again on rename, so the click listener is reset each time; the listener reads
     * isShared when clicked, not when set.
     */
    private fun setHeader() {
        //花盒详情
        findViewById<LinearLayout>(R.id.itemFlowerBox).setOnClickListener {
            if (!isShared) {
                FlowerBoxOperationAct.start(this, gwInfoBean)
            }
        }
        findViewById<TextView>(R.id.tvFlowerBoxName).apply {
            // An empty name falls back to the hardware id; a null name throws at the !! instead.
            if (gwInfoBean.gwName!!.isEmpty()) {
                text = gwInfoBean.gwHardwareId
            } else {
                text = gwInfoBean.gwName
            }
        }
        findViewById<TextView>(R.id.tvFlowerBoxStatus).text = gwInfoBean.gwStatus
        // Any status other than MyDeviceAct.STATUS_ONLINE, including null, gets the red offline
        // icon.
        if (gwInfoBean.gwStatus == MyDeviceAct.STATUS_ONLINE) {
            findViewById<ImageView>(R.id.viewFlowerBoxStatus).imageResource = R.drawable.icon_me_devicehuahe_online_green
        } else {
            findViewById<ImageView>(R.id.viewFlowerBoxStatus).imageResource = R.drawable.icon_me_devicehuahe_offline_red
        }
        //是否共享花盒
        if (TextUtils.equals(gwInfoBean.share, "1")) {
            findViewById<LinearLayout>(R.id.llShareStatus).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llShareStatus).visibility = View.GONE
        }
    }

    private fun initRecycler() {

        // The adapter keeps this same list, so fillFlowerSticks must change it in place rather
        // than replace it.
        flowerSticksList = arrayListOf()
        val mLayoutManager = LinearLayoutManager(this)
        flowerStickAdapter = FlowerStickAdapter(flowerSticksList, isShared).apply {
            // The callback object gets both the adapter and this activity, and the internal
            // members jump2PlantDetail and judgeButtonBehavior are reachable from it.
            setOnItemClickCallBack(FlowerBoxDetailActInitRecyclerInlinedApplyLambda1(this, this@FlowerBoxDetailAct))
        }

        findViewById<RecyclerView>(R.id.rcFlowerStick).apply {
            layoutManager = mLayoutManager
            adapter = flowerStickAdapter
        }
    }

    /**
     * The isShared argument is a string flag: "1" sends input type "5", anything else sends "3".
     * Any exception while building or starting the intent is printed and the tap does nothing.
     */
    internal fun jump2PlantDetail(item: FlowerStickBean, isShared: String) {

        try {
            val intent: Intent
            intent = Intent(getContext(), PlantDetail2::class.java)
            val input_type = if (isShared == "1") "5" else "3"
            intent.putExtra("plant_input_type", input_type)
            intent.putExtra("plant_id", item.sensorID)
            intent.putExtra("user_id", "")
            intent.putExtra("user_name", "")
            intent.putExtra("plant_name", item.sensorName)
            intent.putExtra("plant_icon", item.sensorImage)
            intent.putExtra("plant_has_sensor", "1")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Three outcomes: a real sensor with no plant opens the binding dialog, a placeholder stick
     * with no plant opens the add-sensor tips, and a sensor that has a plant opens the same dialog
     * for rebinding.
     */
    internal fun judgeButtonBehavior(item: FlowerStickBean) {
        if (flowerStickAdapter.hasNoPlant(item)) {

            //空白传感器
            if (!flowerStickAdapter.isFakeStick(item)) {
                bindPlant(item.sensorID)
            } else {
                addFlowerStick()
            }
        } else {
            //重新绑定
            rebindPlant(item.sensorID)
        }
    }

    private fun getFlowerSticks() {
        // Both fields are forced non-null, so a bean without a hardware id or share value throws
        // before the request is sent.
        HttpRequest.httpGet(this, GetSensorDataByGatewayParam(gwInfoBean.gwHardwareId!!, gwInfoBean.share!!),
                object : ResponseCallBack {
                    override fun onSuccess(response: String) {
                        Log.e(TAG, "getFlowerSticks(): onSuccess: $response")
                        // If parsing yields null, the let block is skipped and the list keeps its
                        // previous contents.
                        val bean = TurnDataUtil.turnToList(response, FlowerStickBean::class.java)
                        bean?.let {
                            // An empty result for an owned box is replaced by one default
                            // FlowerStickBean, so the list shows a single entry to start adding
                            // sensors; a shared box shows an empty list.
                            if (!it.isEmpty() || isShared) {
                                fillFlowerSticks(it)
                            } else {
                                fillFlowerSticks(arrayListOf(FlowerStickBean()))
                            }
                        }
                    }

                    override fun onFail(code: Int, errorMessage: String) {

                        val mToast = Toast.makeText(this@FlowerBoxDetailAct, errorMessage, Toast.LENGTH_SHORT)
                        mToast.show()
                    }
                })
    }

    /**
     * Clears and refills in place, then notifies the adapter with a full refresh.
     */
    private fun fillFlowerSticks(list: List<FlowerStickBean>) {
        flowerSticksList.clear()
        flowerSticksList.addAll(list)
        flowerStickAdapter.notifyDataSetChanged()
    }

    private fun addDevice() {
        // Global flag set before AddEquipmentAct starts; that screen may read it.
        GlobalValues.bIsFromMyDeviceEmptyUI = true
        AddEquipmentAct.start(this)
    }

    private fun addFlowerStick() {
        startActivity(Intent(this, AddSensorTipMsgActivity::class.java))
    }

    private fun bindPlant(sensorId: String) {
        mSensorId = sensorId
        showBindingWaysDialog()
    }

    /**
     * Same steps as bindPlant; only the caller's case differs.
     */
    private fun rebindPlant(sensorId: String) {
        mSensorId = sensorId
        showBindingWaysDialog()
    }

    /**
     * Request codes for the permission dialogs: 1 leads to the camera, 2 to the album.
     */
    private val REQUEST_PERMISSION = 1
    private val REQUEST_PERMISSION2 = 2
    /**
     * Activity-result code for the album pick; it has the same value as REQUEST_PERMISSION2, but
     * permission results and activity results arrive through different callbacks.
     */
    private val CHOOSE_PHOTO = 2

    /**
     * Handles the dialog's four views, registered in showBindingWaysDialog; each branch closes the
     * dialog first, so it is gone before the next screen or permission prompt appears.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.line_choose_album -> {
                hideBindingWaysDialog()
                judgePermission2()
            }
            R.id.line_choose_camera -> {

                hideBindingWaysDialog()
                judgePermission()
            }
            R.id.iv_choose_close -> {
                hideBindingWaysDialog()
            }
            R.id.line_choose_hualang -> {
                hideBindingWaysDialog()
                // The gallery-list path needs no permission and only passes the stored sensor id.
                var intent = Intent(this, BindingFromHualangListActivity::class.java)
                intent.putExtra("sensor_id", mSensorId)
                startActivity(intent)
            }
        }
    }

    private fun showBindingWaysDialog() {
        bindingWays = Dialog(this, R.style.BottomDialog)
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_center_binding_ways, null)
        bindingWays.setContentView(inflate)


        val line_choose_album = inflate.findViewById<View>(R.id.line_choose_album) as LinearLayout
        val line_choose_camera = inflate.findViewById<View>(R.id.line_choose_camera) as LinearLayout
        val line_choose_hualang = inflate.findViewById<View>(R.id.line_choose_hualang) as LinearLayout
        val iv_choose_close = inflate.findViewById<View>(R.id.iv_choose_close) as ImageView

        line_choose_album.setOnClickListener(this)
        line_choose_camera.setOnClickListener(this)
        line_choose_hualang.setOnClickListener(this)
        iv_choose_close.setOnClickListener(this)

        val layoutParams = inflate.layoutParams as ViewGroup.MarginLayoutParams
        // Dialog width is the screen width less 40 dp; for example, 1080 px at density 3 gives
        // 1080 − 120 = 960 px.
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        inflate.layoutParams = layoutParams
        // A tap outside cancels the dialog without choosing, so mSensorId stays set but nothing
        // follows.
        bindingWays.setCanceledOnTouchOutside(true)
        bindingWays.window.setGravity(Gravity.CENTER)
        bindingWays.show()
    }

    private fun hideBindingWaysDialog() {
        bindingWays.dismiss()
    }

    private fun beginChoosePic() {
            //打开相册
            val intent = Intent()
            // ACTION_PICK with an image type lets the user choose one picture; the result returns
            // to onActivityResult under CHOOSE_PHOTO.
            intent.action = Intent.ACTION_PICK
            intent.type = "image/*"
            startActivityForResult(intent, CHOOSE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CHOOSE_PHOTO && resultCode == RESULT_OK && activity != null) {
            // data is forced non-null once the result is RESULT_OK; a null Uri or an unresolved
            // path quietly ends the flow.
            if (data!!.data != null) {
                val data1 = data.data
                var imagePath = GetPhotoFromAlbum.getRealPathFromUri(this, data1)
                if (imagePath != null) {
                    sendPhotoToIdentify(imagePath);
                }
            }
        }
    }

    /**
     * Album path: on Android 6.0 and above it asks only for the permissions not yet granted,
     * including camera, and picks at once if all are granted.
     */
    fun judgePermission2() {
        //判断系统版本是否大于Android6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断SD卡读取权限是否允许
            val permissions = arrayOf(android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val permissionList = ArrayList<String>()
            for (permission in permissions) {
                //判断是否被允许了
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    //没有通过
                    permissionList.add(permission)
                }
            }
            if (permissionList.size > 0) {
                ActivityCompat.requestPermissions(this, permissionList.toTypedArray(), REQUEST_PERMISSION2)
            } else {
                //同意了
                beginChoosePic()
            }
        } else {
            beginChoosePic()
        }
    }

    /**
     * Camera path, the same check as judgePermission2 but with code REQUEST_PERMISSION and ending
     * in openCameraAct.
     */
    fun judgePermission() {
        //判断系统版本是否大于Android6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断SD卡读取权限是否允许
            val permissions = arrayOf(android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val permissionList = ArrayList<String>()
            for (permission in permissions) {
                //判断是否被允许了
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    //没有通过
                    permissionList.add(permission)
                }
            }
            if (permissionList.size > 0) {
                ActivityCompat.requestPermissions(this, permissionList.toTypedArray(), REQUEST_PERMISSION)
            } else {
                //同意了
                openCameraAct()
            }
        } else {
            openCameraAct()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // One denied permission shows a toast and stops; if the result arrays are empty the loop
        // is skipped and the action still runs.
        if (requestCode == REQUEST_PERMISSION2) {
            //查看回调
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    val mToast = Toast.makeText(this, "需要对应的权限", Toast.LENGTH_SHORT)
                    mToast.show()
                    return
                }
            }
            //同意了
            beginChoosePic()
        } else if (requestCode == REQUEST_PERMISSION) {
            //查看回调
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    val mToast = Toast.makeText(this, "需要对应的权限", Toast.LENGTH_SHORT)
                    mToast.show()
                    return
                }
            }
            //同意了
            openCameraAct()
        }
    }

    private fun openCameraAct() {
        val bundle = Bundle()
        bundle.putString("sensor_id", mSensorId)
        // The camera screen gets the sensor id and a fixed type value, the same value used for
        // photo identification.
        bundle.putInt("camera_type", 6)

        CameraAct.start(this, bundle)
    }

    /**
     * Sends the resolved file path together with mSensorId, so identification results can be tied
     * to the sensor being bound.
     */
    private fun sendPhotoToIdentify(photoPath: String) {
        val bundle = Bundle()
        bundle.putString("photo_path", photoPath)
        bundle.putString("sensor_id", mSensorId)
        bundle.putInt("camera_type", 6)
        IdentifyFlowerAct.start(this, bundle);
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guard needed because bindingWays is lateinit; closing without a dialog ever shown would
        // otherwise throw.
        if (::bindingWays.isInitialized) {
            hideBindingWaysDialog()
        }
    }
}
