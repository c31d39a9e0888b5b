/*
 * Runs a compose screen where the user writes a forum post, attaches up to nine images in a
 * draggable three-column grid and may add a location before sending. The grid adapter and this
 * activity share one list, mImgs, which holds image paths plus the "添加" entry that the grid shows
 * as its add tile, kept last while fewer than maxImg images exist. Sending goes through apply(),
 * which strips that entry and disables the send button. Text-only posts go straight to
 * sendTextAndImageUrltToServer; with images, getAliyuanAccessIdSecretToken fetches temporary
 * credentials, then uploadImage pushes each compressed image to the OSS bucket and posts the text
 * once every upload has succeeded. Any failure path calls enableSend, which re-enables the button
 * and restores the add entry.
 */
package com.example.yizhihui.function.huatan

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.autopicture.adapter.SelectImgsAdapter
import com.autopicture.gui.CPDialog
import com.autopicture.help.DefaultItemTouchHelpCallback
import com.autopicture.help.DefaultItemTouchHelper
import com.autopicture.holder.SelectImgHolder
import com.autopicture.util.SystemUtil
import com.blankj.utilcode.util.KeyboardUtils
import com.example.yizhihui.R
import com.example.yizhihui.event.HandlePointsTaskEvent
import com.example.yizhihui.event.PostDynamicEvent
import com.example.yizhihui.event.PostQuestionEvent
import com.example.yizhihui.event.ProfileFragmentEvent
import com.example.yizhihui.event.SendPostSucEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.main.NotificationsFragment
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.SetDoQuestParam
import com.example.yizhihui.utils.AliyunOss
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.Collections

import kotlinx.android.synthetic.main.activity_post_huaxiu_or_huawen.*

import me.nereo.multi_image_selector.MultiImageSelectorActivity

import pub.devrel.easypermissions.EasyPermissions

/**
 * Serves as the grid adapter's Callback, so SelectImgsAdapter calls addPicture, startDrag and
 * delPicture here when the user taps the add tile, long-presses or deletes an image.
 */
open class PostHuaxiuOrHuawen: BaseActivity(),EasyPermissions.PermissionCallbacks,SelectImgsAdapter.Callback {
    private val TAG = "PostHuaxiuOrHuawen"
    /**
     * Sent to the server as tabId and used to pick the hint and the events posted after success;
     * initData overwrites it, falling back to 0 when the launching intent has no "post_type".
     */
    private var mPostType = 2
    private var mName: String = ""
    /**
     * Request codes for the system album flow; onActivityResult checks them in a separate when
     * block from the picker and location codes.
     */
    val TAKE_PHOTO = 1
    val CHOOSE_PHOTO = 2
    private var mTopicId: String = ""
    private var mTopicTitle: String = ""

    /**
     * Request codes for the multi-image picker (1001) and the location screen (1002); they differ
     * from TAKE_PHOTO and CHOOSE_PHOTO, so the two when blocks in onActivityResult never both
     * match.
     */
    private val REQUEST_IMAGE: Int = 1001
    private val REQUEST_LOCATION: Int = REQUEST_IMAGE + 1
    /**
     * Empty until the location screen returns a value; it is sent as the address field even when
     * empty.
     */
    private var mLocationInfo: String = ""
    private val REQUEST_PERMISSION = 100
    internal var dialog: AlertDialog? = null
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Codes 1, 2 and 3 come from EasyPermissions requests; addPicture uses code 3. If the
     * permission is still missing afterwards, a dialog points the user to the app settings. A
     * grant does not reopen the picker here, so the next addPicture call finds the permission held
     * and continues.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1 && !EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            showPermissionDialog("相机权限")
        }
        if (requestCode == 2 && !EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog("存储权限")
        }
        if (requestCode == 3 && !EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showPermissionDialog("文件读取权限")
        }
        // Location request from judgePermission: any entry that was not granted shows a toast and
        // stops. When every entry was granted, the location screen opens.
        if (requestCode == REQUEST_PERMISSION) {
            for (x in permissions.indices) {
                if (grantResults[x] != PackageManager.PERMISSION_GRANTED) {
                    val toast = Toast.makeText(
                        this@PostHuaxiuOrHuawen,
                        getString(R.string.please_grant_permission),
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                    return
                }
            }
            goToLocationAct()
        }
    }
    /**
     * Builds a non-cancelable dialog whose text is the string_help_text template with the
     * permission name filled in. The positive button opens this app's system details page so the
     * user can grant the permission there.
     */
    private fun showPermissionDialog(args: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.help)
        builder.setMessage(String.format(getString(R.string.string_help_text), args))
        builder.setNegativeButton(R.string.quit, DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        builder.setPositiveButton(R.string.permission_settings, DialogInterface.OnClickListener { dialog, which -> //跳转到系统设置权限页面
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:" + packageName)
            startActivityForResult(intent, NotificationsFragment.REQUEST_CODE_PERMISSIONS_SETTING)
        })
        builder.setCancelable(false)
        dialog = builder.create()
        dialog!!.show()
    }
    /**
     * Returns true only when the permission is already held; otherwise it starts an
     * EasyPermissions request with code b and returns false, so the caller does nothing until the
     * user acts again.
     */
    private fun checkPermission(per: String, a: String, c: String, b: Int): Boolean {
        var neededPer = false
        if (!EasyPermissions.hasPermissions(this, per)) {
            EasyPermissions.requestPermissions(
                this,
                a,
                b,
                per
            )
            neededPer = false
        } else {
            neededPer = true
        }
        return neededPer
    }
    /**
     * On API 23 and above the picker opens only once read-storage access is held; older versions
     * grant it at install, so the picker opens directly.
     */
    override fun addPicture() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    "需要获取您的文件读取权限",
                    "文件读取权限", 3
                )
            ) {
                startSetPics()
            }
        } else {
            startSetPics()
        }
    }
    /**
     * The picker always allows up to nine selections in multi mode without a camera option; its
     * result arrives in onActivityResult under REQUEST_IMAGE.
     */
    private fun startSetPics(){
        val intent = Intent(this, MultiImageSelectorActivity::class.java)
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false)
        // Set maximum selectable image(max:9)
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9)

        // 选择模式
        // MODE_SINGLE(单选)
        // MODE_MULTI(多选)
        intent.putExtra(
            MultiImageSelectorActivity.EXTRA_SELECT_MODE,
            MultiImageSelectorActivity.MODE_MULTI
        )

        // 开始选择
        startActivityForResult(intent, REQUEST_IMAGE)
    }







    var tvUrl: TextView? = null
    var recycleView: RecyclerView? = null
    lateinit var adapter: SelectImgsAdapter
    lateinit var helper: DefaultItemTouchHelper
    /**
     * Adds the add-tile entry first so the grid starts with only that tile. The adapter wraps
     * mImgs itself, so later list changes only need a notify call. The drag helper is attached
     * before the layout manager and the 11dp no-edge spacing decoration.
     */
    fun initView() {
        tvUrl = findViewById<View>(R.id.tvUrl) as TextView
        recycleView = findViewById(R.id.recycleView) as RecyclerView


        mImgs.add(add)

        adapter = SelectImgsAdapter(mImgs!!, this)
        adapter!!.setCallback(this)

        //实例化helper并设置回调监听器
        helper = DefaultItemTouchHelper(DefaultItemTouchHelpCallback(onItemTouchCallbackListener))
        //关联RecyclerView
        helper!!.attachToRecyclerView(recycleView);

        recycleView?.layoutManager = GridLayoutManager(this, 3)
        recycleView?.addItemDecoration(SpaceItemDecoration(3, 11f, false))
        recycleView?.adapter = adapter


    }
    /**
     * Called by the adapter when a holder should begin dragging; the helper then reports moves
     * through onItemTouchCallbackListener.
     */
    override fun startDrag(holder: SelectImgHolder) {
        //让ItemTouchHelper开始拖拽
        helper!!.startDrag(holder);
    }

    /**
     * The dialog's positive button is labelled "cancel" and only dismisses; the negative "confirm"
     * button removes the entry at position, which indexes mImgs directly because the adapter shows
     * that list. isNeedShowAdd then re-adds the add tile if the list had been full.
     */
    override fun delPicture(
        url: String,
        position: Int
    ) {
        try {
            val dialog = CPDialog(this)
            dialog.setMessage("确认要删除?")
            dialog.setPositiveButton("取消", null)
            dialog.setNegativeButton("确认", View.OnClickListener {
                mImgs!!.removeAt(position)
                adapter.notifyDataSetChanged()
                isNeedShowAdd()
            }).show()
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }
    /**
     * Inserts before the last entry, which is the add tile while it is present. Example: [a, 添加]
     * with img b gives index 1 and [a, b, 添加]. isNeedShowAdd then drops the tile once the limit is
     * passed.
     */
    fun addImgs(img: String) {
        val i = mImgs!!.size - 1
        mImgs!!.add(i, img)
        adapter.notifyDataSetChanged()
        isNeedShowAdd()
    }
    /**
     * Enforces the rule that the add tile is present only while fewer than maxImg images are held.
     * Example with maxImg 9: eight images plus the tile is size 9, so the tile stays; nine images
     * plus the tile is size 10, so the last entry (the tile) is removed.
     */
    fun isNeedShowAdd() {
        if (mImgs!!.size > maxImg) {//如果添加的图片 大于设置的最大值则不显示添加按钮

            mImgs!!.removeAt(mImgs!!.size - 1)
        } else {
            if (!mImgs!!.contains(add)) {
                mImgs!!.add(add)
            }
        }
        showUrl()
    }
    /**
     * Limit on real images; the add-tile entry is not counted against it.
     */
    var maxImg = 9
    /**
     * Marker value for the add tile; every check compares list entries with this string, so it
     * must never be removed from the list other than by getImgs or the limit rule.
     */
    var add: String = "添加"
    /**
     * The list the adapter displays; every edit here must be followed by an adapter notify call to
     * keep the grid in step.
     */
    var mImgs: ArrayList<String> = ArrayList()

    /**
     * Removes the add tile from mImgs itself rather than from a copy, so the grid loses its add
     * tile until enableSend or initView puts it back. The returned list is the same object the
     * adapter displays.
     */
    fun getImgs(): ArrayList<String>? {
        if (mImgs != null) {

            mImgs!!.remove(add)

        }
        return mImgs
    }


    /**
     * Receives swipe, move and drag-finished events from DefaultItemTouchHelpCallback and applies
     * them to mImgs.
     */
    private val onItemTouchCallbackListener = object : DefaultItemTouchHelpCallback.OnItemTouchCallbackListener {

        override fun onSwiped(adapterPosition: Int) {
            if (mImgs != null) {
                mImgs!!.removeAt(adapterPosition)
                adapter.notifyItemRemoved(adapterPosition)
            }
        }

        // Returning true without swapping when the target is the add tile keeps the tile in the
        // last slot, which addImgs and isNeedShowAdd rely on. Otherwise the two entries are
        // swapped and the adapter is told about the move.
        override fun onMove(srcPosition: Int, targetPosition: Int): Boolean {
            if (mImgs != null) {
                if (mImgs!![targetPosition] == add) {
                    //不允许拖拽到添加按钮的位置
                    return true
                }
                // 更新数据源
                Collections.swap(mImgs, srcPosition, targetPosition)
                adapter.notifyItemMoved(srcPosition, targetPosition)
                return true
            } else {
                return false
            }
        }

        // A full refresh after the drag ends rebinds every holder to its new position, then the
        // debug list is rewritten in the new order.
        override fun complete() {
            adapter.notifyDataSetChanged()

            showUrl()
        }
    }



    /**
     * Rebuilds tvUrl as one "index->path" line per image. The index counts positions in mImgs, and
     * since the add tile sits last, image indices are unaffected by it.
     */
    internal fun showUrl() {
        val size = mImgs!!.size
        tvUrl?.text = ""
        for (i in 0 until size) {
            if (mImgs!![i] != add) {//添加按钮会占一个下标位置
                tvUrl?.append("" + i + "->" + mImgs!![i] + "\n")
            }
        }
    }

    /**
     * The send button starts enabled and white; apply greys it out while a post is in flight, and
     * enableSend restores both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_huaxiu_or_huawen)
        findViewById<TextView>(R.id.tv_post_send).isEnabled = true
        findViewById<TextView>(R.id.tv_post_send).setTextColor(resources.getColor(R.color.white))

        //退出功能
        findViewById<ImageView>(R.id.tv_post_cancel).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            finish()
        }

        findViewById<TextView>(R.id.tv_post_send).setOnClickListener {
            apply()
        }

        // 位置信息
        findViewById<LinearLayout>(R.id.line_location).setOnClickListener {
            judgePermission()
        }

        // initView must run before any list edit because it creates the adapter that addImgs and
        // delPicture notify.
        initView()
        initData()
    }

    /**
     * Collects only the location permissions not yet granted and requests just those under
     * REQUEST_PERMISSION; when none are missing, or below API 23, it opens the location screen at
     * once.
     */
    private fun judgePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            val permissions = arrayOf<String>(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            val mPermissionList = ArrayList<String>()
            var i = 0
            while (i < permissions.size) {
                val permission = permissions[i]
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    mPermissionList.add(permission)
                ++i
            }
            if (mPermissionList.size > 0) {
                ActivityCompat.requestPermissions(
                    this@PostHuaxiuOrHuawen,
                    mPermissionList.toTypedArray(),
                    REQUEST_PERMISSION
                )
            } else {
                goToLocationAct()
            }
        } else {
            goToLocationAct()
        }
    }

    /**
     * The location screen reports back through onActivityResult with a "post_location" extra.
     */
    private fun goToLocationAct() {
        startActivityForResult(Intent(this, PostLocationAct::class.java), REQUEST_LOCATION)
    }

    /**
     * Post-success notifications: plant-share and question posts each send SendPostSucEvent plus
     * their own list-refresh event, while topic and recommend posts send none here.
     */
    private fun updateForum() {
        val forumMsg = Message()
        forumMsg.what = 1
        when {
            mPostType == GlobalValues.FORUM_TYPE_HUAXIU -> {
                post(SendPostSucEvent())
                post(PostDynamicEvent())
            }
            mPostType == GlobalValues.FORUM_TYPE_HUAWEN -> {
                post(SendPostSucEvent())
                post(PostQuestionEvent())
            }
            mPostType == GlobalValues.FORUM_TYPE_TOPIC -> {
            }
            mPostType == GlobalValues.FORUM_TYPE_RECOMMEND -> {
            }
        }
    }


    /**
     * 接收页面网传内容
     */
    private fun initData() {
        // Topic id and title are read only for topic posts; for other types they stay empty
        // strings and are still sent as empty form fields.
        mPostType = intent.getIntExtra("post_type", 0)
        if (mPostType == GlobalValues.FORUM_TYPE_TOPIC) {
            intent.getStringExtra("post_id")?.let {
                mTopicId = it
            }
            intent.getStringExtra("post_title")?.let {
                mTopicTitle = it
            }
        }

        // Chooses the editor hint by post type: "share my plant", "post my question...", "share
        // news about #title#", or a generic "post something to ask everyone" for any other type,
        // including the default 0.
        val tvHint = when {
            mPostType == GlobalValues.FORUM_TYPE_HUAXIU -> {
                "分享我的植物"
            }
            mPostType == GlobalValues.FORUM_TYPE_HUAWEN -> {
                "发表我的问题..."
            }
            mPostType == GlobalValues.FORUM_TYPE_TOPIC -> {
                "分享 #$mTopicTitle# 的新鲜事"
            }
            else -> {
                "发个帖子问问大家"
            }
        }
        findViewById<EditText>(R.id.id_edit_flower_plant).hint =
            Editable.Factory.getInstance().newEditable(tvHint)

        // When the launcher passes a module name, it is shown in the header label.
        intent.getStringExtra("post_name")?.let {
            mName = it
            findViewById<TextView>(R.id.tv_post_module_name).text = mName
        }
    }

    /**
     * Uploads each path in dataList with one OSS client built from the temporary credentials, with
     * 15-second timeouts, at most 5 parallel requests and 2 retries. Each image is decoded, turned
     * upright when its EXIF tag says it is rotated 90 degrees, and compressed to JPEG at quality
     * 30. Its object key is the shared timestamp plus its index, for example "<time>_0" and
     * "<time>_1".
     */
    fun uploadImage(keyId:String,keySecret:String,token:String,
                    dataList:ArrayList<String>){
        //使用STS临时凭证创建provider
        val credentialProvider =  OSSStsTokenCredentialProvider(keyId, keySecret, token)

        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时

        conf.socketTimeout = 15 * 1000 // socket超时
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 2
        //创建OSSClient实例
        val oss = OSSClient(applicationContext, AliyunOss.END_POINT,
            credentialProvider, conf)


        // One timestamp serves the whole batch, so the index suffix is what keeps keys distinct
        // within a post.
        val nowTime=System.currentTimeMillis().toString()

        // One metadata object is shared by every request, so all uploads are labelled image/jpeg.
        var metadata = ObjectMetadata()
        metadata.contentType = "image/jpeg"

        var objKeyList= arrayListOf<String>()
        var nCount=0

        for( i in 0 until dataList.size){
            val objKey=nowTime+"_"+i.toString()

            var path=dataList[i]

            //读取图片的EXIF方向信息
            val orientation = ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // A path that cannot be decoded stops the loop and re-enables sending. Uploads already
            // started for earlier images continue, but their count can never reach dataList.size,
            // so no post is sent.
            var bm1 = BitmapFactory.decodeFile(path)
            if (bm1 == null) {
                ToastShow.showToastDlg("图片读取失败", this)
                enableSend()
                return
            }

            // Only the 90-degree EXIF case is rotated; other orientation values are uploaded as
            // decoded.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                //将bitmap旋转90度
                val matrix = Matrix()
                matrix.setRotate(90F)
                bm1 = Bitmap.createBitmap(bm1, 0, 0, bm1.width, bm1.height, matrix, true)
            }

            val baos =  ByteArrayOutputStream()
            //质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
            bm1.compress(Bitmap.CompressFormat.JPEG, 30, baos)

            val dataFromImage=baos.toByteArray()

            // Each URL is stored wrapped in double quotes, so objKeyList.toString() becomes a
            // bracketed, comma-separated list of quoted URLs. Entries follow dataList order, not
            // upload completion order.
            objKeyList.add("\"https://demo-bucket.example/"+objKey+"\"")//阿里云图片地址是固定的
            val put = PutObjectRequest("demo-bucket", objKey, dataFromImage,metadata)
            put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                Log.d("PutObject", "currentSize: $currentSize totalSize: $totalSize")
            }

            // Uploads run asynchronously and the loop does not wait. Each success bumps nCount,
            // and only the callback that brings it to dataList.size sends the post, so one failed
            // image means the post is never sent.
            oss.asyncPutObject(put,object :OSSCompletedCallback<PutObjectRequest, PutObjectResult>{
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    nCount++
                    Log.d("PutObject", "UploadSuccess")
                    if(nCount==dataList.size){
                        // 所有图片都成功上传了
                        var strUrl=objKeyList.toString()
                        sendTextAndImageUrltToServer(strUrl)
                        // Cleared after its string form has been built, so the list passed to the
                        // server is already fixed.
                        objKeyList.clear()
                    }
                }

                override fun onFailure(
                    request: PutObjectRequest,
                    clientExcepion: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // 请求异常。

                    clientExcepion?.printStackTrace()
                    // View updates for the failure are run on the UI thread from inside the upload
                    // callback.
                    runOnUiThread {
                        enableSend()
                        ToastShow.showToastDlg("图片上传失败", this@PostHuaxiuOrHuawen)
                    }

                    if (serviceException != null) {
                        // 服务异常。
                        Log.e("ErrorCode", serviceException.errorCode)
                        Log.e("RequestId", serviceException.requestId)
                        Log.e("HostId", serviceException.hostId)
                        Log.e("RawMessage", serviceException.rawMessage)
                    }

                }
            })// 执行异步调用。


        }



    }

    /**
     * Posts the form to URL_PATH: the title is always empty, the trimmed text is passed through
     * stringToUnicode before URL-encoding, and ossImageUrl is the quoted URL list or "" for
     * text-only posts. A non-200 status or a retVal other than "1" re-enables sending. On success
     * it fires events, hides the keyboard, sets RESULT_OK and posts ProfileFragmentEvent(2). Then
     * it either finishes directly when gQuestId is "2" or goes through sendDoQuest2Server.
     */
    fun sendTextAndImageUrltToServer(ossImageUrl:String){
        val postTitle=""// 贴子标题，可以填空
        val thePostTextContent= id_edit_flower_plant.text.trim().toString()
        val msgTextContent=GlobalValues.stringToUnicode(thePostTextContent)

        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body("operationCode=setForumPost" + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(
                    GlobalValues.userLoginToken, "UTF-8") + "&title=" + URLEncoder.encode(postTitle, "UTF-8") + "&address="+ URLEncoder.encode(mLocationInfo, "UTF-8")+"&tabId="+
                        URLEncoder.encode(mPostType.toString(), "UTF-8") + "&postTextContent="+ URLEncoder.encode(msgTextContent, "UTF-8") + "&postImageUrl=" +  URLEncoder.encode(ossImageUrl, "UTF-8") +
                        "&topicId="+ URLEncoder.encode(mTopicId, "UTF-8")
                        + "&topicTitle="+ URLEncoder.encode(mTopicTitle, "UTF-8")
                )
                .response { request, response, result ->
                    // 当有回应时触发本函数
                    if (response.statusCode != 200) {
                        // 当返回码非 200 表示有错误发生
                        GlobalValues.showResponseMsg(response, this@PostHuaxiuOrHuawen)
                        enableSend()
                    } else {
                        //返回成功,处理业务
                        val retTemp = Json(String(response.data)).obj().getString("retVal")


                        when (retTemp){
                            "1" ->{
                                updateForum()
                                if (KeyboardUtils.isSoftInputVisible(this@PostHuaxiuOrHuawen)) {
                                    // 软键盘显示，隐藏软键盘
                                    KeyboardUtils.hideSoftInput(this@PostHuaxiuOrHuawen)
                                }

                                this@PostHuaxiuOrHuawen.setResult(Activity.RESULT_OK, this@PostHuaxiuOrHuawen.intent)//成功提交内容

                                post(ProfileFragmentEvent(2))


                                val currentQuestId = GlobalValues.gQuestId

                                if(currentQuestId == "2"){

                                    post(HandlePointsTaskEvent())
                                    finish()
                                }else{
                                    sendDoQuest2Server()
                                }


                            }
                            else -> {
                                val errReason=Json(String(response.data)).obj().getString("errMsg")
                                //若服务端返回错误时
                                GlobalValues.handleErrMsg(retTemp,
                                    Thread.currentThread().stackTrace[2].methodName+":"+errReason, this@PostHuaxiuOrHuawen)
                                enableSend()
                            }
                        }

                    }
                }
        }
        catch (e: Exception) {
            e.message
        }

    }
    /**
     * Reports quest "2" to the server after a successful post. Success shows a points toast and
     * closes the screen, and error code 2 also closes it. Any other error only shows its message,
     * so the screen stays open.
     */
    private fun sendDoQuest2Server(){
        val httpParam = SetDoQuestParam()
        httpParam.questId = "2"
        HttpRequest.httpGet(this@PostHuaxiuOrHuawen,
            httpParam,
            object : ResponseCallBack {
                override fun onSuccess(response: String) {

                    GlobalValues.showPointsToast("2",20)

                    finish()
                }

                override fun onFail(code: Int, errorMessage: String) {

                    if (code == 2) {
                        finish()
                    }else{
                        val toast = Toast.makeText(this@PostHuaxiuOrHuawen, errorMessage, Toast.LENGTH_SHORT)
                        toast.show()
                    }

                }
            })
    }


    /**
     * Asks the server for temporary storage credentials. On retVal "1", resultMsg is itself a JSON
     * string, so it is parsed a second time to read the key id, secret and token. These are stored
     * in GlobalValues and handed straight to uploadImage with the same image list. Every other
     * outcome re-enables sending.
     */
    fun getAliyuanAccessIdSecretToken(dataList:ArrayList<String>) {
        try {
            Fuel.post(
                GlobalValues.URL_PATH
            )
                .body(
                    "operationCode=RequestStsTokenFromOss" + "&userId=" + URLEncoder.encode(
                        GlobalValues.userLoginId, "UTF-8"
                    ) + "&deviceId=" + URLEncoder.encode(
                        GlobalValues.gwIdFromHardware,
                        "UTF-8"
                    ) + "&curUserId=" + URLEncoder.encode("aaaa", "UTF-8")
                )
                .response { request, response, result ->
                    // 当有回应时触发本函数
                    if (response.statusCode != 200) {
                        // 当返回码非 200 表示有错误发生
                        GlobalValues.showResponseMsg(response, this@PostHuaxiuOrHuawen)
                        enableSend()

                    } else {
                        //返回成功,处理业务
                        val retTemp = Json(String(response.data)).obj().getString("retVal")
                        when (retTemp) {
                            "1" -> {
                                //成功
                                val gotResultMsg =
                                    Json(String(response.data)).obj().getString("resultMsg")
                                GlobalValues.accessKeyId =
                                    Json(gotResultMsg).obj().getString("AccessKeyId")
                                GlobalValues.accessSecret =
                                    Json(gotResultMsg).obj().getString("AccessKeySecret")
                                GlobalValues.accessToken =
                                    Json(gotResultMsg).obj().getString("SecurityToken")


                                uploadImage(GlobalValues.accessKeyId, GlobalValues.accessSecret,
                                    GlobalValues.accessToken, dataList)
                            }
                            else -> {
                                val errReason =
                                    Json(String(response.data)).obj().getString("errMsg")
                                //若服务端返回错误时
                                GlobalValues.handleErrMsg(
                                    retTemp,
                                    Thread.currentThread().stackTrace[2].methodName + ":" + errReason,
                                    this@PostHuaxiuOrHuawen
                                )
                                enableSend()


                            }
                        }

                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }





    /**
     * 点击完成带有前缀文字图片数据
     */
    private fun apply() {
        // getImgs has already removed the add tile, so any return before sending must restore it;
        // initView does that here by re-adding the tile and rebuilding the adapter.
        val imgs = getImgs()
        // A post is rejected only when both the trimmed text and the image list are empty; text
        // alone or images alone are accepted.
        if (id_edit_flower_plant.text.trim().toString().isEmpty()) {
            if (imgs.isNullOrEmpty()) {
                initView()
                ToastShow.showToastDlg("请输入文字或图片", this)
                return
            }
        }


        // Disabling the button blocks duplicate posts while the network chain runs; every failure
        // path ends in enableSend to undo this.
        tv_post_send.isEnabled = false
        tv_post_send.setTextColor(resources.getColor(R.color.myGray))

        when {
            imgs == null -> {

            }
            // No images means no credential request; the post goes out with an empty image URL
            // field.
            imgs.isNullOrEmpty() -> {
                sendTextAndImageUrltToServer("")
            }
            imgs.isNotEmpty() -> {
                getAliyuanAccessIdSecretToken(imgs)
            }

        }




    }

    /**
     * 发送失败后，发送键可再次点击，并恢复 getImgs 移走的添加按钮
     */
    private fun enableSend() {
        tv_post_send.isEnabled = true
        tv_post_send.setTextColor(resources.getColor(R.color.white))
        // Restores the add tile only when there is room for it. Example: three images give size 3
        // < 9, so the tile is appended; nine images leave it off.
        if (mImgs.size < maxImg && !mImgs.contains(add)) {
            mImgs.add(add)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 从相册获取
     */
    fun openAlbum() {
        // Album picks come back under CHOOSE_PHOTO and go through handleImageOnKitkat or
        // handleImageBeforeKitkat depending on API level.
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.type = "image/*"
        startActivityForResult(intent, CHOOSE_PHOTO) // 打开相册
    }

    var imageUri: Uri? = null
    var imagePath: String? = null
    /**
     * Resolves the returned Uri to a file path. A media-provider document id has the form
     * "type:id", so splitting on ":" and taking index 1 gives the row id (for example "image:42"
     * gives "42") used in an _ID selection. A downloads document id is parsed as a number and
     * appended to the public downloads Uri. Plain content Uris are queried directly and file Uris
     * use their path as-is.
     */
    fun handleImageOnKitkat(data: Intent?) {
        val uri = data?.data
        Log.d("TAG", "handleImageOnKitkat: Uri is: " + uri)
        //如果是document类型的uri,则通过document id处理
        if (DocumentsContract.isDocumentUri(this, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri?.authority) {
                //解析出数字格式的id
                val id = docId.split(":").toTypedArray()[1]
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri?.authority) {
                val contentUri = Uri.parse("content://downloads/public_downloads")
                imagePath = getImagePath(ContentUris.withAppendedId(contentUri, java.lang.Long.valueOf(docId)), null)
            }
        } else if ("content".equals(uri?.scheme, ignoreCase = true)) {
            //如果是content类型则用普通方式处理
            imagePath = getImagePath(uri, null)
        } else if ("file".equals(uri?.scheme, ignoreCase = true)) {
            //如果是file类型的uri，直接获取图片路径设置即可
            imagePath = uri?.path
        }
        displayImage(imagePath) // 根据图片路径显示图片
    }

    fun handleImageBeforeKitkat(data: Intent?) {
        val uri = data?.data
        val imagePath = getImagePath(uri, null)
        displayImage(imagePath)
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query yields no cursor
     * or no rows. A null uri throws at uri!!, which onActivityResult's catch absorbs.
     */
    fun getImagePath(uri: Uri?, selection: String?): String? {
        var path: String? = null
        val cursor = contentResolver.query(uri!!, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    /**
     * A null path, meaning the Uri could not be resolved, shows a failure toast.
     */
    fun displayImage(imagePath: String?) { // 显示图片
        if (imagePath != null) {
            try {
                BitmapFactory.decodeFile(imagePath)
            } catch (e: Exception) {

                e.printStackTrace()
            }
        } else {
            val toast = Toast.makeText(this, "Failed to get image!!", Toast.LENGTH_SHORT)
            toast.show()
        }






    }

    /**
     * Both when blocks sit inside one try, so an exception from any handler is logged instead of
     * reaching the framework.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            when (requestCode) {
                // Each selected path is appended in picker order through addImgs, which also
                // applies the nine-image limit and updates the add tile.
                REQUEST_IMAGE -> {
                    if (resultCode == RESULT_OK) {
                        val images = data?.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT)
                        images?.let {
                            for (str in images) {
                                imagePath = images[0]

                                addImgs(str)

                            }
                        }
                    }
                }
                REQUEST_LOCATION -> {
                    if (resultCode == RESULT_OK) {

                        mLocationInfo = data?.getStringExtra("post_location").toString()

                        Log.i(TAG, "onActivityResult: my location = $mLocationInfo")

                        // A non-empty location replaces the "where are you" prompt with the
                        // location text; an empty one brings the prompt back.
                        if (mLocationInfo.isNotEmpty()) {
                            tv_where_are_you.visibility = View.GONE
                            tv_my_location.apply {
                                visibility = View.VISIBLE
                                text = mLocationInfo
                            }
                        } else {
                            tv_where_are_you.visibility = View.VISIBLE
                            tv_my_location.visibility = View.GONE
                        }
                    }
                }

            }

            when (requestCode) {
                TAKE_PHOTO -> {
                    if (resultCode == Activity.RESULT_OK) {
                    }
                }
                CHOOSE_PHOTO -> {
                    if (resultCode == Activity.RESULT_OK) {
                        //判断手机系统版本 是否安卓4.4或者更高版本

                        if (Build.VERSION.SDK_INT >= 19) { // 4.4及以上系统使用这个方法处理图片

                            handleImageOnKitkat(data)
                        } else { //4.4以下系统使用这个方法处理图片
                            handleImageBeforeKitkat(data)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "onActivityResult: $Unit")
        }
    }


    //  补齐RecyclerView两端间隔，ItemDecoration
    inner class SpaceItemDecoration(
        //spanCount 列数
        private val spanCount: Int,
        //间隔
        spacing: Float,
        //是否要两端对齐
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        /**
         * Sets per-item spacing for an evenly spaced grid; spacing is converted from dp to px
         * once. Example with spacing 33px and 3 columns without edges: column 0 gets left 0 and
         * right 22, column 1 gets 11 and 11, column 2 gets 22 and 0. Every item loses 22px in
         * total, so widths stay equal, and each gap between neighbours is 22+11 = 33px.
         */
        private val spacing: Int = SystemUtil.dpToPx(this@PostHuaxiuOrHuawen, spacing)

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            //获取itemView的position
            val position = parent.getChildAdapterPosition(view)
            //获取item所在的列（从0开始）
            val column = position % spanCount
            // With edges, the outer borders also get the full spacing. For 33px and 3 columns:
            // column 0 gets left 33 and right 11, column 1 gets 22 and 22, column 2 gets 11 and
            // 33. The first row gets a top margin, and every row gets a bottom margin.
            if (includeEdge) {
                //item的左侧间隔 spacing - column * spacing / spanCount
                outRect.left = spacing - column * spacing / spanCount
                //item的右侧间隔 ( column + 1) * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                //当position小于spanCount时为第一行，此时需设置它的上间隔
                if (position < spanCount) {
                    outRect.top = spacing
                }
                //每行下面都需要设置自己的下间隔
                outRect.bottom = spacing
            } else {
                //item的左侧间隔 column * spacing / spanCount
                outRect.left = column * spacing / spanCount
                //item的右侧间隔 spacing - ( column + 1) * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                // Without edges, only rows after the first get a top margin, which separates rows
                // without adding space above the first row.
                if (position >= spanCount) {
                    outRect.top = spacing
                }
            }
        }
    }


    

}
