/*
 * Shows the user's monitoring devices as one scrolling list: plant sensor sticks below a header
 * that holds a nested list of flower boxes (gateway records). Loading runs in a fixed chain: the
 * box request finishes first, then the stick request runs, because the stick step reads the box
 * list. A bind tap on a stick stores its sensor ID in mSensorId and opens a dialog offering album,
 * camera or gallery-list binding. That ID must survive permission prompts and activity results
 * before being passed on. EventBus events rename a box in place or reload the sticks.
 */
package com.example.yizhihui.function.profile

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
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
import com.example.yizhihui.function.adapter.FlowerBoxAdapter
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
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetAllSensorDataByGatewayParam
import com.example.yizhihui.param.GetGwInfoParam
import com.example.yizhihui.utils.TurnDataUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyDeviceAct : BaseActivity() {

    companion object {
        val STATUS_ONLINE = "online"
        val STATUS_OFFLINE = "offline"
        /**
         * Launches the screen with no extras; all data is fetched by the screen itself.
         */
        fun start(context: Context) {
            val intent = Intent(context, MyDeviceAct::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Sensor chosen by the last bind or rebind tap, read later by the gallery, camera and album
     * paths; stays empty until the first bind tap.
     */
    private var mSensorId: String = ""
    private lateinit var flowerSticksList: ArrayList<FlowerStickBean>
    private lateinit var flowerStickAdapter: FlowerStickAdapter

    private lateinit var flowerBoxList: ArrayList<GwInfoBean>
    private lateinit var flowerBoxAdapter: FlowerBoxAdapter

    /**
     * Created anew on each showBindingWaysDialog call, so it is only initialized after the first
     * bind tap.
     */
    internal lateinit var bindingWays: Dialog

    /**
     * Updates only the first box whose gwHardwareId matches and copies just the name, with no
     * request. Both adapters are notified because the box list lives inside the stick list's
     * header view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedChangeFlowerBoxNameEvent(event: ChangeFlowerBoxNameSucEvent) {
        val gwInfo = event.gwInfoBean
        flowerBoxList.run {
            for (index in indices) {
                if (TextUtils.equals(get(index).gwHardwareId, gwInfo.gwHardwareId)) {
                    get(index).gwName = gwInfo.gwName
                    break
                }
            }
        }
        flowerBoxAdapter.notifyDataSetChanged()
        flowerStickAdapter.notifyDataSetChanged()
    }

    /**
     * Shares its name with the handler above; EventBus tells them apart by the parameter type.
     * This one refetches only the sticks and reuses the box list already loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedChangeFlowerBoxNameEvent(event: UpdateDeviceAndSensorEvent) {
        getFlowerSticks()
    }

    /**
     * The content view is set before super.onCreate runs. initView must come before initData,
     * because the request callbacks write into lists and adapters created there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_my_device)
        super.onCreate(savedInstanceState)
        registerEventBus()
        initView()
        initData()
    }

    /**
     * initRecycler has to run before initHeader, since initHeader hands its header view to
     * flowerStickAdapter and that lateinit would otherwise be unset.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.monitor)
        findViewById<TextView>(R.id.btnEdit).text = "+"
        setOnclickListener(onclickListener, findViewById<ImageView>(R.id.btnBack), findViewById<TextView>(R.id.btnEdit))
        initRecycler()
        initHeader()
    }

    private fun initData() {
        getFlowerBox()
    }

    private fun initHeader() {
        // Inflated against the stick RecyclerView with attachToRoot false, so it gets that
        // parent's layout params and is added only through setHeader.
        val headerView = LayoutInflater.from(this).inflate(R.layout.layout_flower_box_header, findViewById<RecyclerView>(R.id.rcFlowerStick), false)
        val rcView = headerView.findViewById<RecyclerView>(R.id.rcFlowerBox)
        flowerBoxList = ArrayList()
        val layoutManager = LinearLayoutManager(this)
        flowerBoxAdapter = FlowerBoxAdapter(flowerBoxList).apply {
            setOnItemClickCallBack(object : ItemClickCallBack {
                override fun onClick(view: View, position: Int) {
                    val itemData = flowerBoxList[position]
                    // With exactly one box, a tap opens the operation screen; with two or more it
                    // opens the detail screen.
                    if (flowerBoxList.size == 1) {
                        FlowerBoxOperationAct.start(this@MyDeviceAct, itemData)
                    } else {
                        FlowerBoxDetailAct.start(this@MyDeviceAct, itemData)
                    }
                }
            })
        }
        rcView.run {
            setLayoutManager(layoutManager)
            adapter = flowerBoxAdapter
        }
        flowerStickAdapter.setHeader(headerView)
    }

    private fun initRecycler() {
        flowerSticksList = ArrayList()
        val layoutManager = LinearLayoutManager(this)
        flowerStickAdapter = FlowerStickAdapter(flowerSticksList)
        flowerStickAdapter.setOnItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // The adapter reports which child view was tapped, so one callback serves both the
                // bind button and the row itself.
                when (view.id) {
                    R.id.btnBindPlant -> judgeButtonBehavior(flowerSticksList[position])
                    R.id.btnItem -> {
                        Log.i("tagTest", "onClick: ${flowerSticksList[position]}")
                        jump2PlantDetail(flowerSticksList[position])
                    }
                }

            }
        })
        findViewById<RecyclerView>(R.id.rcFlowerStick).run {
            setLayoutManager(layoutManager)
            adapter = flowerStickAdapter
        }
    }

    private fun jump2PlantDetail(item: FlowerStickBean) {
        try {
            // The sensor's ID, name and image fill the plant extras; user fields are sent empty.
            // Any exception while building or starting the intent is printed and the user stays on
            // this screen.
            val intent = Intent(getContext(), PlantDetail2::class.java).apply {
                putExtra("plant_input_type", "3")
                putExtra("plant_id", item.sensorID)
                putExtra("user_id", "")
                putExtra("user_name", "")
                putExtra("plant_name", item.sensorName)
                putExtra("plant_icon", item.sensorImage)
                putExtra("plant_has_sensor", "1")
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Three outcomes: no plant and a real sensor opens the bind dialog; no plant on the
     * placeholder stick starts the add-sensor flow; a stick that has a plant opens the same dialog
     * for rebinding.
     */
    private fun judgeButtonBehavior(item: FlowerStickBean) {
        if (flowerStickAdapter.hasNoPlant(item)) { //没有植物绑定植物
            if (!flowerStickAdapter.isFakeStick(item)) bindPlant(item.sensorID) //传感器、未绑定植物
            else addFlowerStick() //添加假数据,需要绑定传感器
        } else rebindPlant(item.sensorID) //有植物、重新绑定
    }

    val onclickListener = View.OnClickListener {
        when (it?.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
            R.id.btnEdit -> {
                addDevice()
            }
        }
    }

    /**
     * Only a successful box response goes on to fetch sticks. If the parsed list is null, the
     * header keeps its old contents but the sticks are still requested. A failure shows a toast
     * and loads no sticks.
     */
    private fun getFlowerBox() {
        val request = GetGwInfoParam()
        HttpRequest.httpGet(this, request, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val flowerBoxList = TurnDataUtil.turnToList(response, GwInfoBean::class.java)
                if (null != flowerBoxList) setHeader(flowerBoxList)
                getFlowerSticks()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@MyDeviceAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun setHeader(data: List<GwInfoBean>) { //设置头部
        flowerBoxList.run {
            clear()
            addAll(data)
        }
        flowerBoxAdapter.notifyDataSetChanged()
        flowerStickAdapter.notifyDataSetChanged()
    }

    /**
     * The when has no else branch. If the response is empty and there are no boxes, or every box
     * is shared, the stick list keeps its previous contents. On a refresh, old sticks therefore
     * stay on screen.
     */
    private fun getFlowerSticks() {
        val request = GetAllSensorDataByGatewayParam()
        HttpRequest.httpGet(this, request, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val plantSensors = TurnDataUtil.turnToList(response, FlowerStickBean::class.java)
                when {
                    !plantSensors.isNullOrEmpty() -> { //花签不为空(无论是否全部属于分享的花盒)
                        fillFlowerSticks(plantSensors)
                    }
                    // Adds one default bean so the user gets a row whose button leads to adding a
                    // sensor. The isNotEmpty check runs first, because onlyShareBox returns true
                    // for an empty list.
                    flowerBoxList.isNotEmpty() && !onlyShareBox() -> { //默认植物,且有花盒
                        fillFlowerSticks(arrayListOf(FlowerStickBean()))
                    }
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@MyDeviceAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Counts boxes whose share field equals "1". Example: three boxes with two shared gives 2
     * against size 3, so the result is false; an empty list gives 0 == 0, so the result is true.
     */
    private fun onlyShareBox(): Boolean {
        var shareCount = 0
        flowerBoxList.forEach {
            if (TextUtils.equals(it.share, "1")) {
                shareCount++
            }
        }
        return shareCount == flowerBoxList.size
    }

    /**
     * Replaces the contents rather than the list object, so the adapter keeps the same list
     * reference it was built with.
     */
    private fun fillFlowerSticks(data: List<FlowerStickBean>) {
        flowerSticksList.run {
            clear()
            addAll(data)
        }
        flowerStickAdapter.notifyDataSetChanged()
    }

    private fun addDevice() {
        // The flag goes into shared GlobalValues state before the launch instead of being passed
        // as an intent extra.
        GlobalValues.bIsFromMyDeviceEmptyUI = true
        AddEquipmentAct.start(this)
    }


    private fun addFlowerStick() {
        startActivity(Intent(this, AddSensorTipMsgActivity::class.java))
    }

    /**
     * bindPlant and rebindPlant do the same thing; the dialog cannot tell a first binding from a
     * rebinding.
     */
    private fun bindPlant(sensorId: String) {
        mSensorId = sensorId
        showBindingWaysDialog()
    }

    private fun rebindPlant(sensorId: String) {
        mSensorId = sensorId
        showBindingWaysDialog()
    }

    /**
     * Handles the dialog's views, which use the activity itself as listener. Each choice dismisses
     * the dialog first; the gallery choice forwards mSensorId directly.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_choose_close -> {
                hideBindingWaysDialog()
            }
            R.id.line_choose_album -> {
                hideBindingWaysDialog()
                judgePermission2()
            }
            R.id.line_choose_camera -> {
                hideBindingWaysDialog()
                judgePermission()
            }
            R.id.line_choose_hualang -> {
                hideBindingWaysDialog()
                val intent = Intent(this, BindingFromHualangListActivity::class.java)
                intent.putExtra("sensor_id", mSensorId)
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    /**
     * Each call builds a fresh dialog and overwrites the previous reference.
     */
    private fun showBindingWaysDialog() {
        bindingWays = Dialog(this, R.style.BottomDialog)
        val root = LayoutInflater.from(this).inflate(
            R.layout.dialog_center_binding_ways, null
        )
        //初始化视图
        bindingWays.setContentView(root)
        val lineAlbum =
                root.findViewById<LinearLayout>(R.id.line_choose_album)
        val lineCamera =
                root.findViewById<LinearLayout>(R.id.line_choose_camera)
        val lineHualang =
                root.findViewById<LinearLayout>(R.id.line_choose_hualang)
        val viewClose = root.findViewById<ImageView>(R.id.iv_choose_close)
        lineAlbum.setOnClickListener(this)
        lineCamera.setOnClickListener(this)
        lineHualang.setOnClickListener(this)
        viewClose.setOnClickListener(this)
        // The cast depends on root having layout params, which it only has after setContentView
        // above, so this must stay after that call. Example: on a 1080 px wide screen at density
        // 3, the width becomes 1080 − 120 = 960 px.
        val dialogParams = root.layoutParams as ViewGroup.MarginLayoutParams
        dialogParams.width =
                resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        dialogParams.bottomMargin = ConvertUtils.dp2px(1f)
        root.layoutParams = dialogParams
        bindingWays.setCanceledOnTouchOutside(true) //点击外部可以取消
        // Centred gravity together with the reduced width leaves about 20 dp of margin on each
        // side.
        bindingWays.window!!.setGravity(Gravity.CENTER)
        bindingWays.show()
    }

    private fun hideBindingWaysDialog() {
        bindingWays.dismiss()
    }

    /**
     * Two request codes tell the two permission paths apart in onRequestPermissionsResult: 1
     * continues to the camera, 2 continues to the album.
     */
    private val REQUEST_PERMISSION = 1
    private val REQUEST_PERMISSION2 = 2
    private val CHOOSE_PHOTO = 2

    /**
     * Results come back through onActivityResult under CHOOSE_PHOTO.
     */
    private fun beginChoosePic() {
        val intent = Intent()
        // 开启Pictures画面Type设定为image
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        startActivityForResult(intent, CHOOSE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request or a cancelled pick is ignored. A missing URI, or one
        // GetPhotoFromAlbum cannot resolve to a file path, also ends the flow silently.
        if (requestCode == CHOOSE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (activity != null) {
                val uri = data!!.data
                if (null != uri) {
                    val filePath = GetPhotoFromAlbum.getRealPathFromUri(this, uri)
                    if (filePath != null) {
                        sendPhotoToIdentify(filePath)
                    }
                }
            }
        }
    }

    /*
        权限判断
     */
    fun judgePermission2() {
        // Checks the same three permissions as judgePermission and requests only those not yet
        // granted. When all are held, or on versions below M where runtime checks don't apply, it
        // opens the picker at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val failList = arrayListOf<String>()
            for (permission in permissions) {
                val result = checkSelfPermission(permission)
                if (result != PackageManager.PERMISSION_GRANTED) {
                    //没有权限
                    failList.add(permission)
                }
            }
            if (failList.size > 0) {
                ActivityCompat.requestPermissions(this, failList.toTypedArray(), REQUEST_PERMISSION2)
            } else {
                beginChoosePic()
            }
        } else {
            beginChoosePic()
        }
    }

    /*
        权限判断
     */
    fun judgePermission() {
        // Same check as the album path, but on success it goes to the camera screen, and it uses
        // REQUEST_PERMISSION so the result resumes there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //大于6.0判断权限
            val permissions = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val failList = arrayListOf<String>()
            for (permission in permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    //没有权限
                    failList.add(permission)
                }
            }
            if (failList.size > 0) {
                ActivityCompat.requestPermissions(this, failList.toTypedArray(), REQUEST_PERMISSION)
            } else {
                openCameraAct()
            }
        } else openCameraAct()
    }

    /**
     * Any single denial shows a toast and stops; only when every result is granted does the flow
     * resume where the request was made. An empty results array skips the loop and resumes
     * straight away.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION2) {
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "需要对应的权限", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            beginChoosePic()
        } else if (requestCode == REQUEST_PERMISSION) {
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "需要对应的权限", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            openCameraAct()
        }
    }

    /**
     * Carries the stored sensor ID with camera_type 5; sendPhotoToIdentify passes the same two
     * values plus the picked file path.
     */
    private fun openCameraAct() {
        val bundle = Bundle()
        bundle.putString("sensor_id", mSensorId)
        bundle.putInt("camera_type", 5)
        CameraAct.start(this, bundle)
    }


    private fun sendPhotoToIdentify(photoPath: String) {
        val bundle = Bundle()
        bundle.putString("photo_path", photoPath)
        bundle.putString("sensor_id", mSensorId)
        bundle.putInt("camera_type", 5)
        IdentifyFlowerAct.start(this, bundle)
    }

    /**
     * The isInitialized check is needed because the dialog exists only after a bind tap; otherwise
     * the latest dialog is dismissed as the activity goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::bindingWays.isInitialized) hideBindingWaysDialog()
    }
}
