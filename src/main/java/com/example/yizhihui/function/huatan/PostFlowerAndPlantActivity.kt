/*
 * Lets the user write a short text, collect images in a draggable three-column grid, and publish a
 * forum post. Images arrive through onActivityResult from the camera, the gallery or an image
 * picker. They are inserted into mImgs ahead of a trailing `add` placeholder, which the grid shows
 * as its add tile. The apply button checks the text and imagePath, then asks the server for STS
 * credentials, uploads imagePath to OSS under a timestamp name, and posts the text with the
 * resulting URL. Only a retVal of "1" on that post sets RESULT_OK and finishes the activity.
 * imagePath holds the single uploaded image, whatever the grid order.
 */
package com.example.yizhihui.function.huatan

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.autopicture.adapter.SelectImgsAdapter
import com.autopicture.gui.CPDialog
import com.autopicture.help.DefaultItemTouchHelpCallback
import com.autopicture.help.DefaultItemTouchHelpCallback.OnItemTouchCallbackListener
import com.autopicture.help.DefaultItemTouchHelper
import com.autopicture.holder.SelectImgHolder
import com.autopicture.util.SystemUtil
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.AliyunOss
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Collections

/**
 * The activity is the grid adapter's Callback, so the adapter can start drags and request
 * deletions here. It is also passed as the apply button's click listener.
 */
class PostFlowerAndPlantActivity : ToolBarActivity(),
    SelectImgsAdapter.Callback {
    /**
     * Both are assigned in initView; any callback that reaches them before initView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: SelectImgsAdapter
    lateinit var helper: DefaultItemTouchHelper
    var recycleView: RecyclerView? = null
    var tvUrl: TextView? = null

    /**
     * Must run after setContentView, because it looks up tvUrl and recycleView in the inflated
     * layout.
     */
    fun initView() {
        tvUrl = findViewById(R.id.tvUrl)
        recycleView = findViewById(R.id.recycleView)
        // The placeholder goes in before the adapter is built, so an empty post shows a single add
        // tile. addImgs and isNeedShowAdd expect it to be the last entry.
        mImgs!!.add(add)
        adapter = SelectImgsAdapter(mImgs, this)
        adapter.setCallback(this)

        // The listener passed here edits mImgs directly on swipe and move, so the helper and the
        // adapter work on the same list.
        helper = DefaultItemTouchHelper(DefaultItemTouchHelpCallback(onItemTouchCallbackListener))
        //将helper和recycleView绑定
        helper.attachToRecyclerView(recycleView)

        // Three columns here must match the spanCount of 3 given to SpaceItemDecoration, or
        // offsets are computed for the wrong column.
        recycleView?.setLayoutManager(GridLayoutManager(this, 3))
        recycleView?.addItemDecoration(SpaceItemDecoration(3, 11f, false))
        recycleView?.setAdapter(adapter)
    }

    /**
     * Lets an adapter holder begin a drag through the shared item touch helper, which then reports
     * moves to onItemTouchCallbackListener.
     */
    override fun startDrag(holder: SelectImgHolder) {
        helper.startDrag(holder)
    }

    /**
     * Adapter callback with no action; images reach the grid only through onActivityResult and
     * addImgs.
     */
    override fun addPicture() {}
    /**
     * Asks before removing the entry at position. The button labelled 取消 has no listener, and the
     * one labelled 确认 does the removal.
     */
    override fun delPicture(url: String, position: Int) {
        val dialog = CPDialog(this)
        dialog.setTitle("提示")
        dialog.setMessage("确认要删除?")
        dialog.setPositiveButton("取消", null)
        dialog.setNegativeButton("确认", object : View.OnClickListener {
            override fun onClick(v: View) {
                mImgs!!.removeAt(position)
                adapter.notifyItemRemoved(position)
                // Restores the add tile when the list has dropped to maxImg or fewer. For example,
                // 6 images with no tile, after one deletion, gives 5 entries, and `add` is
                // appended.
                isNeedShowAdd()
            }
        }).show()
    }

    /**
     * Inserts just before the last entry, which is the placeholder while one exists. Example: [a,
     * b, add] becomes [a, b, img, add].
     */
    fun addImgs(img: String) {
        val i = mImgs!!.size - 1
        mImgs!!.add(i, img)
        adapter.notifyDataSetChanged()
        isNeedShowAdd()
    }

    /**
     * Caps the grid. With 5 images plus `add`, addImgs makes 7 entries, which is more than 6, so
     * the last entry (the placeholder) is dropped and no add tile remains. Otherwise the
     * placeholder is put back if it is missing. Ends by refreshing tvUrl.
     */
    fun isNeedShowAdd() {
        if (mImgs!!.size > maxImg) {
            mImgs!!.removeAt(mImgs!!.size - 1)
        } else if (!mImgs!!.contains(add)) {
            mImgs!!.add(add)
        }
        showUrl()
    }

    /**
     * Reading this property removes the placeholder from mImgs itself, not from a copy, so the
     * grid loses its add tile until isNeedShowAdd runs again.
     */
    val imgs: List<String>
        get() {
            if (mImgs != null) {
                mImgs!!.remove(add)
            }
            return mImgs!!
        }

    /**
     * Swipe and move edit mImgs in place and notify the adapter position by position; complete()
     * does a full refresh once the gesture ends.
     */
    private val onItemTouchCallbackListener: OnItemTouchCallbackListener =
        object : OnItemTouchCallbackListener {
            override fun onSwiped(adapterPosition: Int) {
                if (mImgs != null) {
                    mImgs!!.removeAt(adapterPosition)
                    adapter.notifyItemRemoved(adapterPosition)
                }
            }

            // A move onto the placeholder's slot is ignored, so `add` stays last, yet true is
            // still returned. Example: in [a, b, add], dragging a onto index 2 changes nothing.
            override fun onMove(srcPosition: Int, targetPosition: Int): Boolean {
                if (mImgs != null) {
                    if (mImgs!![targetPosition] != add) {
                        Collections.swap(mImgs, srcPosition, targetPosition)
                        adapter.notifyItemMoved(srcPosition, targetPosition)
                    }
                    return true
                }
                return false
            }

            // Full rebind after a drag or swipe, so the positions shown by tvUrl match the final
            // order.
            override fun complete() {
                adapter.notifyDataSetChanged()
                showUrl()
            }
        }

    /**
     * Rewrites tvUrl with each real entry's list index and path. Example: [x.jpg, y.jpg, add]
     * gives "0->x.jpg" and "1->y.jpg" on separate lines.
     */
    internal fun showUrl() {
        val size = mImgs!!.size
        if (tvUrl != null) {
            tvUrl!!.text = ""
        }
        for (i in 0 until size) {
            if (mImgs!![i] != add) {
                if (tvUrl != null) {
                    tvUrl!!.append(i.toString() + "->" + mImgs!![i] + "\n")
                }
            }
        }
    }

    /**
     * The layout is set before super.onCreate, and the toolbar views it contains are looked up
     * after that call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_post_flower_and_plant)

        super.onCreate(savedInstanceState)

        val tvToolbar = findViewById<TextView>(R.id.id_toolbar_title)
        tvToolbar.text = "花草天地"
        setRightContent(R.layout.right_content_publish_article)
        // The cast throws if the inflated right content has no btn_res_apply view.
        btnApply = rightContainer?.findViewById<LinearLayout>(R.id.btn_res_apply) as LinearLayout
        btnApply?.setOnClickListener(this)

        // The empty thread is started only after a successful post, followed by finish(). A Thread
        // object can be started only once.
        myThread = Thread { }
        initView()
    }

    /**
     * Builds a fresh OSS client from the STS triple returned by getAliyuanAccessIdSecretToken,
     * uploads the file at imagePath, and on success hands its URL to sendTextAndImageUrltToServer.
     */
    fun uploadImage(keyId: String, keySecret: String, token: String) {
        val credentialProvider: OSSCredentialProvider =
            OSSStsTokenCredentialProvider(keyId, keySecret, token)

        val conf = ClientConfiguration()
        // Both timeouts are in milliseconds, so 15 * 1000 is 15 seconds.
        conf.connectionTimeout = 15 * 1000 // 连接超时
        conf.socketTimeout = 15 * 1000 // socket超时
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数

        val oss = OSSClient(
            applicationContext, AliyunOss.END_POINT, credentialProvider,
            conf
        )
        // The current time in milliseconds is the object key, so two uploads in the same
        // millisecond would share a name.
        val objectName =
            System.currentTimeMillis().toString()
        // 构造上传请求
        val put =
            PutObjectRequest("huajiang", objectName, imagePath)

        // Progress reports are accepted and ignored.
        put.progressCallback =
            OSSProgressCallback<PutObjectRequest> { _, _, _ -> }
        oss.asyncPutObject(
            put,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    Log.d("PutObject", "UploadSuccess")

                    // 上传成功后的图片地址
                    val ossImageUrl =
                        "[\"https://oss-bucket.example/$objectName\"]"
                    sendTextAndImageUrltToServer(ossImageUrl)
                }

                // Failures are only logged: the user sees no toast, and no retry happens beyond
                // the two set in conf.maxErrorRetry.
                override fun onFailure(
                    request: PutObjectRequest,
                    clientExcepion: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // 请求异常
                    clientExcepion?.printStackTrace()
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.errorCode)
                        Log.e("RequestId", serviceException.requestId)
                        Log.e("HostId", serviceException.hostId)
                        Log.e("RawMessage", serviceException.rawMessage)
                    }
                }
            })
    }

    /**
     * Last step of the publish chain. It reads the edit text again at this point, so edits made
     * during the upload are what gets sent.
     */
    fun sendTextAndImageUrltToServer(ossImageUrl: String) {
        val contentFlowerAndPlant = findViewById<EditText>(R.id.id_edit_flower_plant)
        val sContentFlowerAndPlant = contentFlowerAndPlant.text.trim().toString()

        try {
            val mServerUrl = GlobalValues.URL_PATH
            // Form body in which each value is URL-encoded as UTF-8. The title is always empty,
            // and tabId is curForumTabType, which is 1.
            Fuel.post(mServerUrl)
                .body(
                    "operationCode=setForumPost&" +
                            "userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&title=" + URLEncoder.encode("", "UTF-8") + // 标题
                            "&tabId=" + URLEncoder.encode(
                        curForumTabType.toString(),
                        "UTF-8"
                    ) + // 贴子类型 1:花草天地，
                            "&postTextContent=" + URLEncoder.encode(sContentFlowerAndPlant, "UTF-8") + // 文字内容
                            "&postImageUrl=" + URLEncoder.encode(ossImageUrl, "UTF-8")   // 阿里云图片地址
                )
                .response { _, response, _ ->
                    if (response.statusCode != 200) {
                        // A non-200 status shows the code and the HTTP message, for example
                        // "500(Internal Server Error)".
                        Toast.makeText(
                            this,
                            "${response.statusCode.toString()}(${response.responseMessage})",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // retVal is read as a string. "1" means stored, "2" and "3" are only
                        // echoed, and any other value shows the server's errMsg field.
                        val retValObj = Json(response.data.toString(kotlin.text.Charsets.UTF_8)).obj()
                        when (retValObj.getString("retVal")) {
                            "1" -> {
                                Toast.makeText(this, "数据发送完成", Toast.LENGTH_SHORT).show()

                                // Success returns RESULT_OK with the launching intent and closes
                                // the screen.
                                myThread.start()
                                setResult(RESULT_OK, getIntent())
                                finish()
                            }
                            "2" -> Toast.makeText(this, "retVal = 2", Toast.LENGTH_SHORT).show()
                            "3" -> Toast.makeText(this, "retVal = 3", Toast.LENGTH_SHORT).show()
                            else -> {
                                val errStr = Json(response.data.toString(kotlin.text.Charsets.UTF_8)).obj()
                                    .getString("errMsg")
                                Toast.makeText(this, errStr, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            // An exception raised while encoding or queuing the request ends here without a toast
            // or log.
            e.message
        } finally {
        }
    }

    /**
     * First network step of publishing. It posts RequestStsTokenFromOss, and on retVal "1" it
     * stores the returned credentials in GlobalValues and starts the upload.
     */
    fun getAliyuanAccessIdSecretToken() {
        Toast.makeText(this, "正在提交，请稍等...", Toast.LENGTH_SHORT).show()
        try {
            val mServerUrl = GlobalValues.URL_PATH
            Fuel.post(mServerUrl)
                .body(
                    "operationCode=RequestStsTokenFromOss&" +
                            "userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&deviceId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8") +
                            "&curUserId=" + URLEncoder.encode("aaaa", "UTF-8") // 占位值
                )
                .response { _, response, _ ->
                    if (response.statusCode != 200) {
                        Toast.makeText(
                            this,
                            "${response.statusCode.toString()}(${response.responseMessage})",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val retValObj = Json(response.data.toString(kotlin.text.Charsets.UTF_8)).obj()
                        when (retValObj.getString("retVal")) {
                            "1" -> {
                                // resultMsg is itself a JSON string, so it is parsed a second time
                                // to read AccessKeyId, AccessKeySecret and SecurityToken.
                                val resultMsg = Json(
                                    response.data.toString(kotlin.text.Charsets.UTF_8)
                                ).obj().getString("resultMsg");

                                // Overwrites the shared credentials in GlobalValues before
                                // uploadImage reads them back.
                                GlobalValues.accessKeyId =
                                    Json(resultMsg).obj().getString("AccessKeyId")
                                GlobalValues.accessSecret =
                                    Json(resultMsg).obj().getString("AccessKeySecret")
                                GlobalValues.accessToken =
                                    Json(resultMsg).obj().getString("SecurityToken")

                                // 上传到阿里云函数
                               uploadImage(GlobalValues.accessKeyId, GlobalValues.accessSecret, GlobalValues.accessToken)
                            }
                            "2" -> Toast.makeText(this, "retVal = 2", Toast.LENGTH_SHORT).show()
                            else -> {
                                val errStr = Json(response.data.toString(kotlin.text.Charsets.UTF_8)).obj()
                                    .getString("errMsg")
                                Toast.makeText(this, errStr, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        } finally {
        }
    }

    /**
     * The text is checked before the image, so an empty text with no photo reports only the
     * missing text. Nothing is sent unless both checks pass.
     */
    private fun apply() {
        val contentFlowerAndPlant = findViewById<EditText>(R.id.id_edit_flower_plant)
        val s = contentFlowerAndPlant.text.trim()
        if (s.length == 0) {
            Toast.makeText(this, "请输入描述文字", Toast.LENGTH_SHORT).show()
            return
        }else if (imagePath == null){
            Toast.makeText(this, "请选择一张照片", Toast.LENGTH_SHORT).show()
            return
        }
        getAliyuanAccessIdSecretToken()

    }

    /**
     * Bottom sheet whose item index picks the action: 0 takes a photo, 1 opens the gallery after a
     * permission check, and 2 closes the dialog.
     */
    private fun chooseDialog() {

        val dialog = AlertDialog.Builder(this)
            .setIcon(R.drawable.icon_h1_selected)
            .setItems(GlobalValues.items,
                DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        0 -> {
                            Toast.makeText(
                                this@PostFlowerAndPlantActivity, "拍照",
                                Toast.LENGTH_SHORT
                            ).show()
                            // 创建File对象，用于存储拍照后的图片
                            val outputImage = File(externalCacheDir, "output_image.jpg")
                            // Any earlier capture is removed, so the camera writes a new file at
                            // the same path that onActivityResult reads.
                            try {
                                if (outputImage.exists()) {
                                    outputImage.delete()
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            // From API 24, a file Uri handed to another app throws, so a
                            // FileProvider content Uri with authority "<package>.fileprovider" is
                            // used instead.
                            if (Build.VERSION.SDK_INT < 24) {
                                imageUri = Uri.fromFile(outputImage)
                            } else {
                                // Android 7.0 系统开始 , 直接使用本地真实路径的 Uri 被认为是不安全的 , 会抛出一个 FileUriExposedException 异常;
                                imageUri = FileProvider.getUriForFile(
                                    this@PostFlowerAndPlantActivity,
                                    "$packageName.fileprovider",
                                    outputImage
                                )
                            }
                            // 启动相机程序
                            val intent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                            // 指定图片的输出地址
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                            // The camera writes to imageUri; the result returns with TAKE_PHOTO
                            // and is handled in onActivityResult.
                            startActivityForResult(intent, TAKE_PHOTO)
                        }

                        1 -> {
                            Toast.makeText(
                                this@PostFlowerAndPlantActivity, "从相册里选择",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The gallery opens at once if storage permission is already granted.
                            // Otherwise the request uses code 1, and onRequestPermissionsResult
                            // opens the gallery once it is granted.
                            if (ContextCompat.checkSelfPermission(
                                    this@PostFlowerAndPlantActivity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                                != PackageManager.PERMISSION_GRANTED
                            ) { // 刚开始权限都默认是denied的
                                ActivityCompat.requestPermissions(
                                    this@PostFlowerAndPlantActivity,
                                    arrayOf(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ),
                                    1
                                )
                            } else {
                                openAlbum()
                            }
                        }

                        2 -> dialog.dismiss()
                        else -> {
                        }
                    }
                })
            .create()
        dialog.show()
        // The window is positioned only after show(), so the list appears at the bottom of the
        // screen.
        dialog.window!!.setGravity(Gravity.BOTTOM)
    }

    /**
     * The base class handles the click first; only btn_res_apply starts publishing.
     */
    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            R.id.btn_res_apply -> apply()
            else -> {
            }
        }
    }

    /**
     * Any image MIME type is accepted; the result comes back under CHOOSE_PHOTO.
     */
    fun openAlbum() {
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.type = "image/*"
        startActivityForResult(intent, CHOOSE_PHOTO) // 打开相册
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                // grantResults can be empty if the permission prompt was interrupted, so its size
                // is checked before index 0 is read.
                if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum()
                } else {
                    Toast.makeText(this, "You denied this permission!!", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }


    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun handleImageOnKitkat(data: Intent?) {
        val uri = data?.data
        Log.d("TAG", "handleImageOnKitkat: Uri is: $uri")
        if (DocumentsContract.isDocumentUri(this, uri)) { // 假如是document类型的Uri，则通过document id进行处理
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri?.authority) { // 假如是MediaProvider的uri, 则要进行分割处理
                // Media document ids look like "image:42"; the part after the colon becomes the
                // selection "_id=42" on external images.
                val id = docId.split(":")[1] // 解析出数字格式的id
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath =
                    getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri?.authority) {
                // A numeric download id is appended to public_downloads, and the DATA column of
                // that row is read.
                val downloadId = docId.toLongOrNull()
                if (downloadId != null) {
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        downloadId
                    )
                    imagePath = getImagePath(contentUri, null)
                } else if (docId.startsWith("raw:")) {
                    // A "raw:" id already carries the path. For example, "raw:/sdcard/a.jpg"
                    // yields "/sdcard/a.jpg".
                    imagePath = docId.substring(4)
                }
            }
        } else if ("content".equals(uri?.scheme, ignoreCase = true)) { // 假如是content类型的uri, 则使用普通方法处理
            imagePath = getImagePath(uri, null)
        } else if ("file".equals(uri?.scheme, ignoreCase = true)) { // 假如是file类型的Uri，直接取相关路径即可
            imagePath = uri?.path
        }
        // 展示选取后的图片
        displayImage(imagePath)
    }

    /**
     * Pre-KitKat gallery results are queried as plain content Uris.
     */
    fun handleImageBeforeKitkat(data: Intent?) {
        val uri = data?.data
        val imagePath =
            getImagePath(uri, null)
        displayImage(imagePath)
    }

    /**
     * Returns the DATA column of the first matching row. It returns null when the query gives no
     * cursor or no rows, and it closes the cursor in both cases.
     */
    fun getImagePath(uri: Uri?, selection: String?): String? {
        var path: String? = null
        // Uri + Selection 来获取真实的图片路径
        val cursor = contentResolver.query(uri, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    /**
     * The decoded bitmap is not kept; this only tries the decode, and it toasts when no path could
     * be resolved.
     */
    fun displayImage(imagePath: String?) {
        if (imagePath != null) {
            try {
                BitmapFactory.decodeFile(imagePath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(this, "Failed to get image!!", Toast.LENGTH_SHORT).show()
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    override
    /**
     * Handles three sources: the picker's "select_result" list (REQUEST_IMAGE), the camera
     * (TAKE_PHOTO), and the gallery (CHOOSE_PHOTO).
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // -1 is the value of RESULT_OK. Only the first path of the list is used, both as imagePath
        // and as the new grid entry.
        if (requestCode == REQUEST_IMAGE && resultCode == -1) {
            val pathList = data?.getStringArrayListExtra("select_result")
            if (pathList != null) {
                imagePath = pathList.get(0)
                val headerImg = pathList[0]
                addImgs(headerImg)
            }
        }

        if (requestCode == TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                try {
                    // Trial decode of the captured photo; the bitmap is discarded, and a failure
                    // is only printed.
                    BitmapFactory.decodeStream(contentResolver.openInputStream(imageUri!!))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reuses the fixed path the camera was told to write to, so every capture replaces
                // the previous file.
                val photoPath = File(externalCacheDir, "output_image.jpg").absolutePath
                imagePath = photoPath
                addImgs(photoPath)
            }
        } else if (requestCode == CHOOSE_PHOTO) {
            // From API 19 the gallery can return document Uris, which need DocumentsContract
            // handling.
            if (resultCode == RESULT_OK) {
                // 判断手机系统版本号
                if (Build.VERSION.SDK_INT >= 19) {
                    handleImageOnKitkat(data)
                } else {
                    handleImageBeforeKitkat(data)
                }
            }
        }
    }

    private var btnApply: LinearLayout? = null
    /**
     * Created in onCreate and started after a successful post.
     */
    private lateinit var myThread: Thread
    private val curForumTabType = 1
    /**
     * TAKE_PHOTO shares the value 1 with the permission request code, but activity results and
     * permission results are delivered to separate callbacks.
     */
    val TAKE_PHOTO = 1  // 拍照
    val CHOOSE_PHOTO = 2 // 从相册里面选择
    var imageUri: Uri? = null
    var imagePath: String? = null

    private val REQUEST_IMAGE = 1001
    /**
     * Maximum number of real images. The placeholder is dropped whenever the list would exceed
     * this count.
     */
    var maxImg = 6
    /**
     * Placeholder entry that marks the add tile, compared by equality everywhere mImgs is scanned.
     */
    var add = "添加"
    /**
     * Backing list of the grid, passed to the adapter in initView. Every change made here is
     * followed by an adapter notify call.
     */
    var mImgs = ArrayList<String>()

    /**
     * Spacing for a grid of spanCount columns. Offsets are split per column so each item gives up
     * the same total width.
     */
    inner class SpaceItemDecoration : RecyclerView.ItemDecoration {
        private val spanCount: Int
        private val spacing: Int
        private val includeEdge: Boolean

        // spacing is stored as the Int that SystemUtil.dpToPx returns for the given value, and it
        // is used unchanged for every offset.
        constructor(spanCount: Int, spacing: Float, includeEdge: Boolean) {
            this.spanCount = spanCount
            this.spacing = SystemUtil.dpToPx(
                this@PostFlowerAndPlantActivity,
                spacing
            )
            this.includeEdge = includeEdge
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Column index comes from the adapter position. For example, position 4 in 3 columns
            // is column 1.
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount
            // Edge mode, with spacing 30: columns get left/right values of 30/10, 20/20 and 10/30.
            // Only the first row gets a top offset, and every item gets a bottom offset.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                if (position < spanCount) {
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            } else {
                // Inner mode, used here, with spacing 30: columns get left/right values of 0/20,
                // 10/10 and 20/0, so each inner gap is 30. Rows after the first get a top offset.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing
                }
            }
        }
    }
}
