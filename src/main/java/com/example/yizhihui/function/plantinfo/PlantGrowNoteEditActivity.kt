/*
 * Runs the screen for writing or editing a plant growth note as rich text, then submits it as
 * HTML. Toolbar and font-panel callbacks drive the RichEditText. On commit, any local images named
 * in the HTML are compressed and uploaded to object storage using short-lived STS credentials
 * fetched from the app server. The local paths in the HTML are then swapped for the remote URLs,
 * and the note is posted as an add or a modify request, chosen by note_type. Each failure
 * re-enables the commit button. A successful save notifies the note list or detail screens through
 * their static handlers, reports the points quest and finishes the activity.
 */
package com.example.yizhihui.function.plantinfo

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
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
import com.example.yizhihui.R
import com.example.yizhihui.event.JumpMorePointsUIEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.PlantNoteFragment
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.SetDoQuestParam
import com.example.yizhihui.utils.AliyunOss
import com.example.yizhihui.utils.SoftKeyBoardListener
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tld.company.util.SystemTools

import java.io.ByteArrayOutputStream
import java.net.URLEncoder

import richedittext.bean.FontStyle
import richedittext.handle.CustomHtml
import richedittext.handle.RichEditImageGetter
import richedittext.handle.Utils
import richedittext.view.FontStylePanel
import richedittext.view.RichEditText

class PlantGrowNoteEditActivity : ToolBarActivity(), FontStylePanel.OnFontPanelListener, RichEditText.OnSelectChangeListener {

    override fun setBold(isBold: Boolean) {
        this.richEditText.setBold(isBold)
    }

    override fun setItalic(isItalic: Boolean) {
        this.richEditText.setItalic(isItalic)
    }

    override fun setUnderline(isUnderline: Boolean) {

        this.richEditText.setUnderline(isUnderline)
    }

    override fun setStreak(isStreak: Boolean) {

        this.richEditText.setStreak(isStreak)
    }

    override fun insertImg() {
        //Insert pictures Call the picture library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A result other than -1 (PERMISSION_DENIED) counts as granted; both storage
            // permissions must be held before the gallery opens, otherwise the user is asked for
            // both together.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != -1 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != -1) {
                //6.0 or above have read and write permissions
                pickPicture()
            } else {
                //Execute the request permission
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
            }
        } else {
            pickPicture()
        }
    }

    /**
     * Opens any app that can return an image; request code 0 is the one onActivityResult handles.
     */
    private fun pickPicture() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, 0)
    }

    override fun setFontSize(size: Int) {

        this.richEditText.setFontSize(size)
    }

    override fun setFontColor(color: Int) {

        this.richEditText.setFontColor(color)
    }

    override fun onFontStyleChang(fontStyle: FontStyle) {
        this.fontStylePanel.initFontStyle(fontStyle)
    }

    override fun onSelect(start: Int, end: Int) {

    }

    /**
     * Only request code 0 (the image picker) is handled. The returned content URI is turned into a
     * file path, which is inserted into the editor as an image, so the HTML later refers to that
     * local path until commit uploads it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when (requestCode) {
            0 -> {
                if (data?.data != null) {
                    val uri = data?.data
                    val result = Utils.getRealPathFromUri(this, uri)
                    this.richEditText.setImg(result)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    lateinit var richEditText: RichEditText
    lateinit var fontStylePanel: FontStylePanel

    private val TAG = "EditGrowNote"

    private var mPlantId = ""
    private var mPlantName = ""
    /**
     * Selects the flow: 1 and 3 create a new note for mPlantId, and any other value modifies the
     * note mNoteId; it also decides whom handleSetOrModifyNote notifies.
     */
    private var mEditType = 0
    private var mNoteId = ""
    private val REQUEST_EXTERNAL_STORAGE = 1
    private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    /**
     * Sent to the server as firstPictureUrl; stays empty when the note has no images.
     */
    private var mFirstPicUrl = ""
    /**
     * Snapshot of the editor as HTML taken at commit, before any upload, so the upload callbacks
     * rewrite this text and not the live editor.
     */
    private var mHtmlContent = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // views already present.
        setContentView(R.layout.activity_edit_plant_grow_note)
        super.onCreate(savedInstanceState)

        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        // Both toolbar icons use this activity as their click listener, so their clicks arrive in
        // onClick below.
        this.findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        this.findViewById<ImageView>(R.id.iv_commit).setOnClickListener(this)

        this.richEditText = findViewById(R.id.richEditText) as RichEditText
        this.richEditText.setOnSelectChangeListener(this)
        this.fontStylePanel = findViewById(R.id.fontStylePanel) as FontStylePanel
        this.fontStylePanel.setOnFontPanelListener(this)

        onKeyBoardListener()
    }

    private fun initData() {

        // Missing or empty extras leave the defaults of empty strings, which are still sent in the
        // request body later.
        val id = intent.getStringExtra("plant_id")
        if (!TextUtils.isEmpty(id)) {
            mPlantId = id
        }
        val name = intent.getStringExtra("plant_name")
        if (!TextUtils.isEmpty(name)) {
            mPlantName = name
        }
        mEditType = intent.getIntExtra("note_type", 0)
        // Types 1 and 3 show the plant name with a note suffix as the title; any other type shows
        // the edit title and also needs note_id for the modify request.
        when (mEditType) {
            1 -> {
                this.findViewById<TextView>(R.id.tv_note_title).text = mPlantName + "笔记"

            }
            3 -> {
                this.findViewById<TextView>(R.id.tv_note_title).text = mPlantName + "笔记"
            }
            else -> {
                this.findViewById<TextView>(R.id.tv_note_title).text = "修改笔记"
                val id = intent.getStringExtra("note_id")
                if (id != null) {
                    mNoteId = id
                }
            }
        }

        initRichTextCon()
    }

    private fun initRichTextCon() {
        val content = intent.getStringExtra("html_content")
        if (!TextUtils.isEmpty(content)) {
            // Existing note HTML is parsed with an image getter bound to the editor, so its images
            // load into the RichEditText when editing.
            val spanned = CustomHtml.fromHtml(content, Html.FROM_HTML_MODE_LEGACY, RichEditImageGetter(this, this.richEditText), null)
            this.richEditText.setText(spanned)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Leaving without saving still sends message 1 to PlantNoteFragment before finishing.
            R.id.iv_back -> {
                SystemTools.hideSoftInputFromWindow(this)
                sendMsgToGrowNoteActivity()
                finish()
            }
            R.id.richEditText -> {
                richEditTextClick()
            }
            R.id.iv_commit -> {
                commit()
            }
        }
    }

    /**
     * The font-style panel is shown only while the soft keyboard is up, and the editor takes focus
     * as the keyboard opens.
     */
    private fun onKeyBoardListener() {
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

            override fun keyBoardShow(height: Int) {

                findViewById<LinearLayout>(R.id.line_panel).visibility = View.VISIBLE
                this@PlantGrowNoteEditActivity.richEditText.requestFocus()//获取焦点
            }

            override fun keyBoardHide(height: Int) {
                findViewById<LinearLayout>(R.id.line_panel).visibility = View.GONE
            }
        })
    }

    private fun richEditTextClick() {

    }

    private fun commit() {
        val content = this.richEditText.getEditableText()//获取所有字符，包括输入的回车
        // Content that is only whitespace or line breaks counts as empty and is rejected before
        // anything is sent.
        if (content.trim().toString().isEmpty()) {
            ToastShow.showToastDlg("请输入笔记内容", this)
            return
        }
        //防止用户连续点击多次产生多条笔记
        this.findViewById<ImageView>(R.id.iv_commit).setEnabled(false)
        this.findViewById<ImageView>(R.id.iv_commit).setClickable(false)
        // Converting to HTML comes before reading CustomHtml.mPicPathList, which commit then
        // treats as the image paths found in this HTML.
        mHtmlContent = CustomHtml.toHtml(this.richEditText.editableText, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)//区分为0和1的含义
        // A copy is iterated because entries are removed from uploadImgList, which is the same
        // list object as CustomHtml.mPicPathList, inside the loop below.
        var dataList = ArrayList<String>()
        val uploadImgList: MutableList<String> = CustomHtml.mPicPathList//本地的图片路径
        loop@ for (item in uploadImgList) {
            dataList.add(item)
        }


        for (index in 0 until dataList.size) {
            // Any path containing ".aliyuncs." counts as already uploaded. Example: [remoteA,
            // localB] leaves uploadImgList as [localB], and only localB is uploaded.
            if (!(dataList[index].indexOf(".aliyuncs.") == -1)) {
                uploadImgList.remove(dataList[index]) //如果已经是服务器的远程图片路径，则不需要再上传图片了。
            }
        }
        // With nothing to upload, the first image of the full list, even a remote one, becomes the
        // cover URL. Otherwise the cover is the first newly uploaded image, chosen in
        // sendTextAndImageUrltToServer.
        if (uploadImgList.size == 0) {
            if (dataList.size != 0) {
                mFirstPicUrl = dataList[0] //取第一张图片路径
            }
            sendTextToServer()//上传文档（无图片上传）
        } else {
            getAliyuanAccessIdSecretToken(uploadImgList as ArrayList<String>)//上传文档（有图片）
        }
    }

    /**
     * Called from network and upload callbacks, so the button is re-enabled on the UI thread.
     */
    private fun enableCommit() {
        runOnUiThread {
            this.findViewById<ImageView>(R.id.iv_commit).setEnabled(true)
            this.findViewById<ImageView>(R.id.iv_commit).setClickable(true)
        }
    }

    /**
     * Gets temporary storage credentials from the app server, keeps them in GlobalValues and then
     * starts uploading dataList. Every failure path re-enables commit, and none of them uploads.
     */
    private fun getAliyuanAccessIdSecretToken(dataList: ArrayList<String>) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=RequestStsTokenFromOss&" +
                            "userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&" +
                            "deviceId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8") + "&" +
                            "curUserId=" + URLEncoder.encode("aaaa", "UTF-8"))
                    .response { request, response, result ->
                        //第二个参数response中包括http response status, body ,headers 等。
                        when (response.statusCode) {
                            200 -> {

                                // Success needs both HTTP 200 and retVal "1"; every other retVal
                                // is passed with its errMsg to GlobalValues.handleErrMsg.
                                var retval = Json(String(response.data)).obj().getString("retVal")
                                when (retval) {
                                    "1" -> {
                                        // resultMsg is itself a JSON string, so it is parsed a
                                        // second time for each of the three credential fields.
                                        var resultMsg = Json(Json(String(response.data)).obj().getString("resultMsg")).obj().getString("AccessKeyId")
                                        GlobalValues.accessKeyId = resultMsg
                                        resultMsg = Json(Json(String(response.data)).obj().getString("resultMsg")).obj().getString("AccessKeySecret")
                                        GlobalValues.accessSecret = resultMsg
                                        resultMsg = Json(Json(String(response.data)).obj().getString("resultMsg")).obj().getString("SecurityToken")
                                        GlobalValues.accessToken = resultMsg

                                        uploadImage(GlobalValues.accessKeyId, GlobalValues.accessSecret, GlobalValues.accessToken, dataList)
                                    }
                                    else -> {
                                        var errMsg = Json(String(response.data)).obj().getString("errMsg")
                                        // Frame 2 of the current stack trace supplies the method
                                        // name used as a prefix for the error message.
                                        GlobalValues.handleErrMsg(retval, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                                        enableCommit()
                                    }
                                }
                            }
                            else -> {
                                GlobalValues.showResponseMsg(response, this)
                                enableCommit()
                            }
                        }

                    }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Uploads each image at index i under the key "<timestamp>_i" and records its public URL in
     * objKeyList in the same order as dataList. nCount counts successful uploads, and only when it
     * equals dataList.size is the note sent with those URLs. If any upload fails, nCount never
     * reaches that total and the note is not sent.
     */
    private fun uploadImage(keyId: String, keySecret: String, token: String, dataList: ArrayList<String>) {
        var nCount = 0
        val credentialProvider = OSSStsTokenCredentialProvider(keyId, keySecret, token)
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时，默认15秒
        conf.socketTimeout = 15 * 1000 // socket超时，默认15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求书，默认5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数，默认2次
        val oss = OSSClient(this.getApplicationContext(), AliyunOss.END_POINT, credentialProvider, conf)
        val stamp = System.currentTimeMillis().toString()
        val metaData = ObjectMetadata()
        metaData.setContentType("image/jpeg")
        var objKeyList = ArrayList<String>()

        for (index in 0 until dataList.size) {
            val objectKey = stamp + "_" + index

            val picPath = dataList[index]
            // A file that cannot be decoded stops the whole commit before any later image is
            // handled; uploads already queued from earlier indexes still run.
            var bitmap = BitmapFactory.decodeFile(picPath)
            if (bitmap == null) {
                ToastShow.showToastDlg("图片读取失败", this)
                enableCommit()
                return
            }
            //有关照相机图片旋转
            val angle = ExifInterface(picPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Only the EXIF ORIENTATION_ROTATE_90 case is turned upright with a 90 degree
            // rotation; every other orientation value is uploaded as decoded.
            when (angle) {
                ExifInterface.ORIENTATION_NORMAL -> {
                }//原状如果拍下来的图片在服务器展示不为直立，那么就将这个图片旋转90度
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    var curBitmap = bitmap
                    var matrix = Matrix()
                    var w = curBitmap.width
                    var h = curBitmap.height
                    matrix.setRotate(90f)
                    bitmap = Bitmap.createBitmap(curBitmap, 0, 0, w, h, matrix, true)
                }
            }
            val baos = ByteArrayOutputStream()
            // Recompresses at JPEG quality 20 whatever the source format, which is why every
            // object is sent with an image/jpeg content type.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos)
            val bytedata: ByteArray = baos.toByteArray()
            var url = "https://example-bucket.oss-cn-hangzhou.aliyuncs.com/" + objectKey
            objKeyList.add(url)
            val put = PutObjectRequest("example-bucket", objectKey, bytedata, metaData)
            //进度回调
            put.setProgressCallback(OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                Log.d("PutObject", "currentSize: $currentSize totalSize: $totalSize")
            })
            oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {

                    nCount++
                    val putObjectResult = "UploadSuccess"
                    Log.d("PutObject", putObjectResult)
                    // The URL list is passed to sendTextAndImageUrltToServer and then cleared
                    // right after that call returns.
                    if (nCount == dataList.size) {
                        this@PlantGrowNoteEditActivity.sendTextAndImageUrltToServer(objKeyList)
                        objKeyList.clear()
                    }
                }

                override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                    clientExcepion?.printStackTrace()
                    this@PlantGrowNoteEditActivity.runOnUiThread {
                        Toast.makeText(this@PlantGrowNoteEditActivity, "图片上传失败", Toast.LENGTH_SHORT).show()
                    }
                    // A failed upload shows a message and unlocks commit, so the user can retry;
                    // the retry fetches new credentials and uploads everything again under a new
                    // timestamp.
                    this@PlantGrowNoteEditActivity.enableCommit()

                    if (serviceException != null) {
                        Log.e("ErrorCode", serviceException.errorCode)
                        Log.e("RequestId", serviceException.requestId)
                        Log.e("HostId", serviceException.hostId)
                        Log.e("RawMessage", serviceException.rawMessage)
                    }
                }
            })
        }

    }

    private fun sendTextToServer() {

        this.setOrModifyNote2Server(mHtmlContent)

    }

    /**
     * Swaps each local image path in the HTML snapshot for the uploaded URL at the same index.
     * picPaths is the same list that commit reduced to local paths, so index i in both lists
     * refers to one image. Example: picPaths [localB] with URLs [urlB] replaces every localB in
     * the HTML with urlB.
     */
    private fun sendTextAndImageUrltToServer(dataListUrl: ArrayList<String>) {

        mFirstPicUrl = dataListUrl[0] //取第一张图片的路径
        var picPaths: MutableList<String> = CustomHtml.mPicPathList
        var finalString = mHtmlContent
        loop@ for (index in 0 until dataListUrl.size) {
            var strPicUrl = picPaths[index]
            var strPicServerNetUrl = dataListUrl[index]
            // Case-sensitive replace of every occurrence, so an image inserted twice points to the
            // same uploaded object.
            finalString = finalString.replace(strPicUrl, strPicServerNetUrl, false)
            Log.i("PlantGrowNote", "new string : " + finalString)
        }
        // Clearing the shared path list keeps this note's paths out of the next commit.
        CustomHtml.mPicPathList.clear()
        this.setOrModifyNote2Server(finalString)

    }

    private fun setOrModifyNote2Server(htmlContent: String) {

        // The HTML is passed through GlobalValues.stringToUnicode before it is URL-encoded in
        // either request.
        val content = GlobalValues.stringToUnicode(htmlContent)
        when (mEditType) {
            1, 3 -> {
                setGrowNote2Server(content)

            }
            else -> {
                modifyGrowNote2Server(content)
            }
        }
    }

    /**
     * Adds a new note: the plant id is sent under the noteId parameter, together with the
     * converted content and the cover URL. Response handling follows the same 200 plus retVal "1"
     * rule as the credential request.
     */
    private fun setGrowNote2Server(htmlContent: String) {
        //获取数据，设置数据到服务器
        try {

            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=AddPlantDiary&" +
                            "userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&" +
                            "userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&" +
                            "noteId=" + URLEncoder.encode(mPlantId, "UTF-8") + "&" +
                            "content=" + URLEncoder.encode(htmlContent, "UTF-8") + "&" +
                            "firstPictureUrl=" + URLEncoder.encode(mFirstPicUrl, "UTF-8")
                    )
                    .response { request, response, result ->
                        //第二个参数response中包括http response status, body ,headers 等。
                        when (response.statusCode) {
                            200 -> {
                                var retval = Json(String(response.data)).obj().getString("retVal")
                                when (retval) {
                                    "1" -> {

                                        // The original HTML is passed on, not the converted
                                        // request content, so the detail screen gets markup it can
                                        // display.
                                        handleSetOrModifyNote(htmlContent)//设置成功，关闭编辑笔记界面，返回笔记界面然后刷新列表
                                    }
                                    else -> {
                                        var errMsg = Json(String(response.data)).obj().getString("errMsg")
                                        GlobalValues.handleErrMsg(retval, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                                        enableCommit()
                                    }
                                }
                            }
                            else -> {
                                GlobalValues.showResponseMsg(response, this)
                                enableCommit()
                            }
                        }

                    }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Modifies an existing note, identified by mNoteId and sent as the id parameter; it is
     * otherwise the same request as the add.
     */
    private fun modifyGrowNote2Server(htmlContent: String) {
        //获取数据，设置数据到服务器
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=ModifyPlantDiary&" +
                            "userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&" +
                            "userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&" +
                            "id=" + URLEncoder.encode(mNoteId, "UTF-8") + "&" +
                            "content=" + URLEncoder.encode(htmlContent, "UTF-8") + "&" +
                            "firstPictureUrl=" + URLEncoder.encode(mFirstPicUrl, "UTF-8")
                    )
                    .response { request, response, result ->
                        //第二个参数response中包括http response status, body ,headers 等。
                        when (response.statusCode) {
                            200 -> {
                                var retval = Json(String(response.data)).obj().getString("retVal")
                                when (retval) {
                                    "1" -> {

                                        handleSetOrModifyNote(htmlContent)//设置成功，关闭编辑笔记界面，返回笔记界面然后刷新列表
                                    }
                                    else -> {
                                        var errMsg = Json(String(response.data)).obj().getString("errMsg")
                                        GlobalValues.handleErrMsg(retval, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                                        enableCommit()
                                    }
                                }
                            }
                            else -> {
                                GlobalValues.showResponseMsg(response, this)
                                enableCommit()
                            }
                        }

                    }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Tells other screens about the save. Type 1 sends message 2 to the growth-note list. Type 3
     * sends message 1 to PlantNoteFragment. Any other type sends message 2 to the list and message
     * 1, carrying the updated html_content in this activity's extras, to the detail screen. The
     * quest report that follows is what finishes the activity.
     */
    private fun handleSetOrModifyNote(htmlContent: String) {
        SystemTools.hideSoftInputFromWindow(this)
        when (this.mEditType) {
            1 -> { //新建植物笔记
                var msgsend = Message()
                msgsend.what = 2
                PlantGrowNoteActivity.mMsgHandlerGrowNote.sendMessage(msgsend)
            }
            3 -> {
                sendMsgToGrowNoteActivity()
            }
            else -> {
                var msgsend4Refresh = Message()
                msgsend4Refresh.what = 2
                PlantGrowNoteActivity.mMsgHandlerGrowNote.sendMessage(msgsend4Refresh)

                var msgsend2DetailNote = Message()
                msgsend2DetailNote.what = 1
                // Writing into this activity's own intent lets its extras bundle carry the new
                // HTML to the detail handler.
                intent.putExtra("html_content", htmlContent)
                msgsend2DetailNote.data = intent.extras
                PlantGrowNoteDetailActivity.mMsgHandlerGrowNoteDetail.sendMessage(msgsend2DetailNote)
            }
        }
        Log.i("PointsTaskActivity","handleSetOrModifyNote: gQuestId = " + GlobalValues.gQuestId)

        //设置成功，关闭编辑笔记界面，返回笔记界面然后刷新列表
        if(GlobalValues.gQuestId == "3"){
            refreshUI()
        }
          if(GlobalValues.gQuestId != "3"){
            refreshUI2()
        }
    }


    /**
     * Reports quest "3" as done. Success shows the 50-point toast and finishes; fail code 2 also
     * finishes, while any other failure only shows the message.
     */
    private fun refreshUI2() {
        //更新任务状态
        var questparam = SetDoQuestParam()
        questparam.questId = "3"
        HttpRequest.httpGet(this, questparam, object : ResponseCallBack {
            override fun onSuccess(json: String) {
                GlobalValues.showPointsToast("3", 50)
                this@PlantGrowNoteEditActivity.finish()
            }

            override fun onFail(code: Int, message: String) {
                if (code == 2) {
                    this@PlantGrowNoteEditActivity.finish()
                } else {
                    val toast = Toast.makeText(this@PlantGrowNoteEditActivity, message, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })
    }

    /**
     * Reports the quest held in GlobalValues.gQuestId. On success it clears it, posts
     * JumpMorePointsUIEvent and finishes; on failure it only shows a toast and leaves the activity
     * open.
     */
    private fun refreshUI() {
        //更新任务状态(传不同的参数)
        var questparam = SetDoQuestParam()
        questparam.questId = GlobalValues.gQuestId
        HttpRequest.httpGet(this, questparam, object : ResponseCallBack {
            override fun onSuccess(json: String) {
                if(GlobalValues.gQuestId == "3") {
                    GlobalValues.showPointsToast("3", 50)
                }

                GlobalValues.gQuestId = ""


                this@PlantGrowNoteEditActivity.post(JumpMorePointsUIEvent())
                this@PlantGrowNoteEditActivity.finish()
            }

            override fun onFail(code: Int, message: String) {
                val toast = Toast.makeText(this@PlantGrowNoteEditActivity, message, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    /**
     * Message 1 sent to PlantNoteFragment's static handler, used both when leaving without saving
     * and after saving a type 3 note.
     */
    private fun sendMsgToGrowNoteActivity() {
        var msgsendTouserFragment = Message()
        msgsendTouserFragment.what = 1
        PlantNoteFragment.mPlantNoteFragment.sendMessage(msgsendTouserFragment)
    }
}
