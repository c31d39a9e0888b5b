/*
 * Shows a flower recognition result passed in through the launching intent and lets the user
 * commit it in one of three ways: add it as a new plant, replace an existing plant, or post it to
 * the forum for others to identify. Each commit first asks the app server for temporary storage
 * credentials and uploads the shared image bytes in GlobalValues.gBytesImage to an OSS bucket.
 * Only in the upload callback does it pick the server call, by mType and bSendToHuawen. Three
 * boolean flags block repeat taps while a request chain runs, and resetClickFlags reopens the
 * right one when any step fails.
 */
package com.example.yizhihui.function.plantinfo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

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
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.event.SendPostSucEvent
import com.example.yizhihui.event.UpdateDeviceAndSensorEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.function.main.HomeFragment
import com.example.yizhihui.function.main.MainActivity
import com.example.yizhihui.function.profile.DeviceInAGatewayActivity
import com.example.yizhihui.function.profile.MyDeviceAct
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.SetDoQuestParam
import com.example.yizhihui.utils.AliyunOss
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.httpPost
import com.tld.company.util.FileTools
import kotlinx.android.synthetic.main.activity_recognize_flower_result.*

import java.net.URLEncoder

class RecognizeFlowerResultActivity : ToolBarActivity() {

    private var myThread: Thread? = null
    private val TAG = "RecognizeFlowerResult"

    /**
     * Cleared by resultCommit when the main button starts an upload, and set again only by
     * resetClickFlags, so a second tap is ignored until the chain fails.
     */
    private var bFirstClickButton = true
    /**
     * Guards the forum-post path; once a post succeeds it stays false, so later taps only show the
     * already-asked toast.
     */
    private var bFirstClickAddToHuawen = true
    /**
     * True only while a forum post chain runs; the upload callback reads it to choose addToHuawen
     * over addPlantDirectly, and resetClickFlags reads it to pick which guard to restore.
     */
    private var bSendToHuawen: Boolean = false
    private var mPlantName = ""
    private var mPopularName = "" //俗称
    private var mPlantScore = ""
    private var mPlantDescription = ""
    /**
     * Mode from the intent extra "type", or -1 when absent; 1, 3, 5 and 6 add or post after
     * upload, while any other value, including 2 and -1, replaces the plant.
     */
    private var mType = 1
    private var mPlantId = ""   //替换植物时需要这个Id
    private var mSensorId = ""   //当添加时，需要这个传过来的Id
    /**
     * Set on upload success to a JSON array string holding one bucket URL; addToHuawen and
     * addPlantDirectly send it as their image field.
     */
    private var mOssImageUrl = ""
    private var mImageIdFromOSS = ""

    /**
     * Assigned only in showSelectDialog, so hideSelectDialog must not run before a dialog has been
     * shown.
     */
    private lateinit var bottomDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before initData because initIntentData writes straight into the
        // synthetic view properties.
        setContentView(R.layout.activity_recognize_flower_result)
        super.onCreate(savedInstanceState)
        setTitle("识别结果")
        initData()
        initViewAndEvent()
        // Registered so that addPlantDirectly can close this screen, together with the rest of the
        // tracked flow, through DeleteActivityApplication.clearActivity.
        DeleteActivityApplication.addActivity(this)
    }

    /**
     * Tells the home screen and the gateway sensor list to refresh by sending what=1 to their
     * static handlers, each skipped when null, and posts UpdateDeviceAndSensorEvent. Navigation
     * then depends on the sensor id: with none, the main activity opens; with one and mType 5, the
     * device list opens; with one and any other type, nothing opens here.
     */
    private fun sendMsgToHomeFragment() {
        val msg = android.os.Message()
        msg.what = 1
        HomeFragment.mHomeMsgHandler?.sendMessage(msg)
        val msg2 = android.os.Message()
        msg2.what = 1
        DeviceInAGatewayActivity.mSensorInfoMsgHandler?.sendMessage(msg2)

        post(UpdateDeviceAndSensorEvent())
        Log.e(TAG, "sendMsgToHomeFragment: mSensorId = $mSensorId, mType = $mType")
        if (!TextUtils.isEmpty(mSensorId)) {
            if (mType == 5) {
                MyDeviceAct.start(getContext()!!)
            }
        } else {
            this.startActivity(Intent(activity, MainActivity::class.java))
        }
    }

    /**
     * Copies the intent extras into fields and fills the views. Name, score and description fall
     * back to the '未知' placeholder when an extra is missing. The mType switch only relabels the
     * two buttons and leaves them unchanged for unlisted types.
     */
    private fun initIntentData() {
        if (intent.getStringExtra("plant_id") != null) {
            mPlantId = intent.getStringExtra("plant_id").toString()
        }

        if (intent.getStringExtra("sensor_id") != null) {
            mSensorId = intent.getStringExtra("sensor_id").toString()
        }

        mType = intent.getIntExtra("type", -1)  //Identify return type
        mPlantName = intent.getStringExtra("plant_name") ?: "未知"
        if (mPlantName != null) {
            edit_recognize_result_name.text = Editable.Factory.getInstance().newEditable(mPlantName)
        } else {
            edit_recognize_result_name.text = Editable.Factory.getInstance().newEditable("未知")
        }
        // The popular-name field is seeded from the same plant_name extra as the main name.
        mPopularName = intent.getStringExtra("plant_name") ?: "未知"
        if (mPopularName != null) {
            edit_popular_name!!.text =
                Editable.Factory.getInstance().newEditable(mPopularName)
        } else {
            edit_popular_name!!.text = Editable.Factory.getInstance().newEditable("未知")
        }
        // The shared image bytes are shown twice: raw in the large view and circle-cropped by
        // Glide in the small one; with an empty array both views keep their layout defaults.
        if (!GlobalValues.gBytesImage.isEmpty()) {
            //将二进制信息转换位bitmap并显示
            val image: Bitmap = FileTools.getPicFromBytes(GlobalValues.gBytesImage, null)

            img_show_flower_pic.setImageBitmap(image)
            Glide.with(this)
                .load(GlobalValues.gBytesImage)
                .apply(GlobalValues.optCircle)
                .into(img_show_flower_pic2)
        }

        mPlantScore = intent.getStringExtra("plant_score") ?: "未知"
        if (mPlantScore != null) {
            tv_score.text = mPlantScore
        } else {
            tv_score.text = "未知"
        }
        //背景介绍
        val description = intent.getStringExtra("plant_description")
        mPlantDescription = if (description != null) description else "未知"
        when (mType) {
            1 -> { //this is for Identify
                tv_back.text = "重新识花"
                btn_recognize_flower_result.text = "添加植物"
            }
            2 -> { //this is for Change plant
                btn_recognize_flower_result.setText("确定替换植物")
            }
            3 -> { // this is for Identify failure
                tv_back.text = "求高手鉴定"
                btn_recognize_flower_result.setText("添加至花廊")
            }
            // Types 5 and 6 get the same labels as a plain identification; type 5 later decides
            // where sendMsgToHomeFragment navigates.
            5, 6 -> {
                tv_back.text = "重新识花"
                btn_recognize_flower_result.text = "添加植物"
            }
        }
    }

    private fun initData() {
        initIntentData()
    }

    private fun initViewAndEvent() {
        text_plant_in_detail.setOnClickListener(this)
        btn_recognize_flower_result.setOnClickListener(this)
        tv_back.setOnClickListener(this)
        iv_tool_back.setOnClickListener(this)
        // The cursor shows only after the user taps the name field.
        edit_recognize_result_name.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                edit_recognize_result_name.setCursorVisible(true)
            }
        })
    }

    /**
     * Reads the edited name back into mPlantName before every action, so all requests use what the
     * user typed; a blank field becomes the placeholder, for example '' turns into '未知'.
     */
    private fun getCurPlantName() {
        mPlantName = edit_recognize_result_name.text.toString()
        if (mPlantName == null || mPlantName!!.isEmpty()) {
            mPlantName = "未知"
        }
        Log.i(TAG, "getCurPlantName: plant name = $mPlantName")
    }

    /**
     * Asks the server for the plant's detail page by name only, and opens
     * RecognizeFlowerResultInDetailActivity with the returned url appended to
     * GlobalValues.URL_VALUE.
     */
    private fun plantInDetail() {
        try {
            //本网络请求仅需要用到plant name
            val post = GlobalValues.URL_PATH.httpPost()
            post.body("operationCode=GetPlantDetails" +
                    "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                    "&plantName=" + URLEncoder.encode(mPlantName, "UTF-8") +
                    "&plantWikiId=" + URLEncoder.encode("", "UTF-8")
            ).response { request, response, result ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                } else {
                    // retVal '1' means success; resultMsg is itself a JSON string, so it is parsed
                    // a second time to reach the url field.
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    when (retVal) {
                        "1" -> {
                            //获取结果成功
                            val resultMsg = Json(String(response.data)).obj().getString("resultMsg")
                            val urlStr = Json(resultMsg).obj().getString("url")
                            val intent = Intent(this, RecognizeFlowerResultInDetailActivity::class.java)
                            intent.putExtra("plant_url", GlobalValues.URL_VALUE + urlStr)
                            this.startActivity(intent)
                        }
                        else -> {
                            //获取结果失败
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            // The error text is prefixed with a method name taken from the current
                            // thread's stack before handleErrMsg reports it.
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            if (ex != null) {
                ex.message
            }
        } finally {

        }
    }

    /**
     * First link of every commit chain: fetches a temporary access key id, secret and security
     * token, stores them in GlobalValues and starts uploadImage with them. Each failure branch
     * calls resetClickFlags so the tapped control works again.
     */
    fun getAliyuanAccessIdSecretToken(picPath: String) {
        try {
            val post = GlobalValues.URL_PATH.httpPost()
            post.body("operationCode=RequestStsTokenFromOss&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                            + "&deviceId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8")
                            + "&curUserId=" + URLEncoder.encode("aaaa", "UTF-8")
            ).response { _, response, result ->
                if (response.statusCode != 200) {
                    //提示错误信息
                    GlobalValues.showResponseMsg(response, this)
                    resetClickFlags()
                } else {
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    when (retVal) {
                        "1" -> {
                            val resultMsg = Json(String(response.data)).obj().getString("resultMsg")
                            val accessId = Json(resultMsg).obj().getString("AccessKeyId")
                            GlobalValues.accessKeyId = accessId
                            val secret = Json(resultMsg).obj().getString("AccessKeySecret")
                            GlobalValues.accessSecret = secret
                            val token = Json(resultMsg).obj().getString("SecurityToken")
                            GlobalValues.accessToken = token
                            // The upload starts only after all three credential fields have been
                            // read and stored.
                            uploadImage(GlobalValues.accessKeyId, GlobalValues.accessSecret, GlobalValues.accessToken, picPath)
                        }
                        else -> {
                            //获取结果失败
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                            resetClickFlags()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.message
        } finally {

        }
    }

    //根据返回的AccessKeyId，SecretKey和StsToken，构建OSSClient，用于提交图片到OSS服务器
    fun uploadImage(keyId: String, keySecret: String, token: String, strPicPath: String) {
        // Builds a fresh OSS client for each upload from the temporary credentials, with 15-second
        // connect and socket timeouts, at most 5 concurrent requests and 2 retries.
        val credentialProvider = OSSStsTokenCredentialProvider(keyId, keySecret, token)
        val conf = ClientConfiguration()
        conf.setConnectionTimeout(15 * 1000) // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000) // socket超时，15秒
        conf.setMaxConcurrentRequest(5) // 最大并发请求数，5个
        conf.setMaxErrorRetry(2) // 失败后最大重试次数，2次
        val oss = OSSClient(this.applicationContext, AliyunOss.END_POINT, credentialProvider, conf)
        // The object key is the current time in milliseconds as a decimal string, so each upload
        // gets a new name in the bucket.
        val objectKey = System.currentTimeMillis().toString()
        val metadata = ObjectMetadata()
        metadata.contentType = "image/jpeg"
        // 创建上传请求
        val put = PutObjectRequest("huajiang", objectKey, GlobalValues.gBytesImage, metadata)
        // 异步上传时可以设置进度回调
        put.progressCallback = OSSProgressCallback<PutObjectRequest> { _, _, _ -> }
        // Uploads the shared image bytes asynchronously; the next server call is chosen only
        // inside onSuccess, so nothing is added or posted until the image is stored.
        oss.asyncPutObject(put,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        Log.d("PutObject", "UploadSuccess")
                        // The URL is wrapped as a one-element JSON array string, for example key
                        // 123 gives ["…/123"], which is the form the add and post requests send.
                        mOssImageUrl = "[\"https://huajiang.oss-cn-hangzhou.aliyuncs.com/$objectKey\"]"

                        // Types 1, 3, 5 and 6 create something new: with bSendToHuawen set by
                        // btnBack the image becomes a forum post, otherwise a plant is added. Type
                        // 2 and any other value go to replacePlant.
                        if (mType ==1 || mType == 3 || mType == 5 || mType ==6) {
                            //求高手鉴定时发帖到花问，否则直接添加植物
                            if (bSendToHuawen) {
                                addToHuawen(mOssImageUrl)
                            } else {
                                addPlantDirectly()
                            }
                        } else {
                            replacePlant()
                        }
                    }

                    override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?,
                                           serviceException: ServiceException?) {
                        // 请求异常
                        clientExcepion?.printStackTrace()
                        // The flag reset and the toast dialog are posted through runOnUiThread, so
                        // the view work runs on the main thread.
                        runOnUiThread {
                            resetClickFlags()
                            ToastShow.showToastDlg("图片上传失败", this@RecognizeFlowerResultActivity)
                        }
                        // Service-side details are logged only when the storage service itself
                        // answered with an error.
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

    //请求失败后，让刚点击的按钮可以再次点击
    private fun resetClickFlags() {
        // Restores only the guard of the flow that was running: a failed forum chain clears
        // bSendToHuawen and re-enables the forum button, and any other failure re-enables the main
        // button. Example: type 3, forum tap, token request returns non-200, giving bSendToHuawen
        // false and bFirstClickAddToHuawen true.
        if (bSendToHuawen) {
            bSendToHuawen = false
            bFirstClickAddToHuawen = true
        } else {
            bFirstClickButton = true
        }
    }

    /**
     * Posts a forum question built from the current plant name and converted with
     * GlobalValues.stringToUnicode before URL encoding, with an empty title, the FORUM_TYPE_HUAWEN
     * tab id and the uploaded image URL.
     */
    private fun addToHuawen(ossImageUrl: String) {
        val strContent = "帮我看看这个是"+mPlantName+"吗？"
        val strChanged = GlobalValues.stringToUnicode(strContent)
        try {
            val post = GlobalValues.URL_PATH.httpPost()
            post.body(
                "operationCode=setForumPost" +
                        "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                        "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                        "&title=" + URLEncoder.encode("", "UTF-8") +
                        "&tabId=" + URLEncoder.encode(GlobalValues.FORUM_TYPE_HUAWEN.toString(), "UTF-8") +
                        "&postTextContent=" + URLEncoder.encode(strChanged, "UTF-8") +
                        "&postImageUrl=" + URLEncoder.encode(ossImageUrl, "UTF-8")
            ).response { request, response, result ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                    resetClickFlags()
                } else {
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    when (retVal) {
                        "1" -> {
                            // On success the forum is told through SendPostSucEvent, and
                            // bSendToHuawen is cleared while bFirstClickAddToHuawen stays false.
                            // The quest is then reported and the confirmation dialog appears.
                            this.post(SendPostSucEvent())
                            bSendToHuawen = false
                            sendDoQuest2Server()
                            showSelectDialog()
                        }
                        else -> {
                            //添加失败
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                            resetClickFlags()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.message
        } finally {

        }
    }

    /**
     * Reports quest 2 as done; on success a points toast for quest 2 with 20 points shows, and a
     * failure is only logged.
     */
    private fun sendDoQuest2Server() {
        val param = SetDoQuestParam()
        param.questId = "2"
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                GlobalValues.showPointsToast("2", 20)
            }

            override fun onFail(code: Int, errorMessage: String) {
                Log.e(TAG, "onFail: $code($errorMessage)")
            }
        })
    }

    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }
    /**
     * Builds a new dialog on each call; its OK button is routed to this activity's onClick, which
     * calls hideSelectDialog.
     */
    private fun showSelectDialog() {
        bottomDialog =  Dialog(getContext(), R.style.BottomDialog)
        val contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_one_button, null)
        bottomDialog.setContentView(contentView)

        (contentView.findViewById<View>(R.id.btn_ok) as Button).setOnClickListener(this)
        var text = bottomDialog.findViewById<TextView>(R.id.tv_message)

        text.setText("已发布，可以到花坛-花问中查看")

        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // Width is the screen width less 60 dp; on a 1080-pixel screen at density 3 that is 1080 -
        // 180 = 900 pixels.
        layoutParams.width = resources.displayMetrics.widthPixels
        layoutParams.width = layoutParams.width - ConvertUtils.dp2px(60f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams

        // Outside taps do not close it, so the user dismisses it through the OK button.
        bottomDialog.setCanceledOnTouchOutside(false)
        bottomDialog.window.setGravity(Gravity.CENTER)
        bottomDialog.show()
    }

    //点击添加按钮。这个按钮功能是，如果是在首页扫描添加，要建立接口去网络添加植物，如果是在背景板中点击植物条目，只要更新名称即可
    private fun resultCommit() {
        // Ignores repeat taps until resetClickFlags reopens the button after a failure; on success
        // the screen closes instead.
        if (!bFirstClickButton) {
            return;
        }
        bFirstClickButton = false
        //先进行判断必填项
        if (mPlantName != null && !mPlantName!!.isEmpty()) {
            //上传图片到OSS系统
            getAliyuanAccessIdSecretToken("")
        } else {
            Log.d(TAG, "resultCommit(), plant name is empty.")
        }
    }

    //“求高手鉴定”
    private fun btnBack() {
        // Only type 3 turns this button into the forum path; it arms bSendToHuawen before
        // requesting credentials, so the upload callback posts instead of adding. For every other
        // type it just closes the screen.
        if (mType == 3) {
            if (bFirstClickAddToHuawen) {
                bFirstClickAddToHuawen = false
                bSendToHuawen = true
                getAliyuanAccessIdSecretToken("")
            } else {
                // Reached after a successful post or while one is still running, since
                // bFirstClickAddToHuawen is false in both cases.
                ToastShow.showToastDlg("该植物已完成提问", this)
            }
        } else {
            finish()
        }
    }

    //点击添加植物调用的函数
    private fun addPlantDirectly() {
        // A gateway id is sent only when a sensor id came in; without one, both gatewayId and
        // sensorId go out empty.
        val gwId = if (mSensorId.isNullOrEmpty()) "" else GlobalValues.gwIdFromHardware
        try {
            val post = GlobalValues.URL_PATH.httpPost()
            post.body("operationCode=AddOrSensorBindingPlant" +
                    "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                    "&gatewayId=" + URLEncoder.encode(gwId, "UTF-8") +
                    "&sensorId=" + URLEncoder.encode(mSensorId, "UTF-8") +
                    "&name=" + URLEncoder.encode(mPlantName, "UTF-8") +
                    "&imageId=" + URLEncoder.encode(mOssImageUrl, "UTF-8") +
                    "&note=" + URLEncoder.encode(mPlantDescription, "UTF-8")
            ).response { request, response, result ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                    resetClickFlags()
                } else {
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    when (retVal) {
                        "1" -> {
                            // Refresh and navigation run before the tracked activities, this one
                            // included, are closed.
                            sendMsgToHomeFragment()
                            DeleteActivityApplication.clearActivity()
                        }
                        else -> {
                            //添加失败
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                            resetClickFlags()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.message
        } finally {

        }
    }

    /**
     * Replaces the plant with id mPlantId using the edited name and description, and sends an
     * empty bitmap field. On success the other screens are told to refresh and the name goes back
     * to the caller.
     */
    private fun replacePlant() {
        try {
            val post = GlobalValues.URL_PATH.httpPost()
            post.body("operationCode=PlantListReplacePlant" +
                    "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                    "&id=" + URLEncoder.encode(mPlantId, "UTF-8") +
                    "&name=" + URLEncoder.encode(mPlantName, "UTF-8") +
                    "&bitmap=" + URLEncoder.encode("", "UTF-8") +
                    "&note=" + URLEncoder.encode(mPlantDescription, "UTF-8")
            ).response { request, response, result ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                    resetClickFlags()
                } else {
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    when (retVal) {
                        "1" -> {
                            //替换植物成功
                            sendMsgToHomeFragment()
                            // The launching intent is reused as the result, so the caller receives
                            // its original extras plus the edited plant_name with RESULT_OK.
                            intent.putExtra("plant_name", mPlantName)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                        else -> {
                            //替换植物失败
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                            resetClickFlags()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            if (ex != null) {
                ex.message
            }
        } finally {

        }
    }

    /**
     * The base class handles its own views first; the three actions that talk to the server each
     * call getCurPlantName before running.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_recognize_flower_result -> {
                getCurPlantName()
                resultCommit()
            }
            R.id.iv_tool_back -> {     //工具条后退
                btnBack2()
            }
            R.id.text_plant_in_detail -> {
                getCurPlantName()
                plantInDetail()
            }
            R.id.tv_back -> {
                getCurPlantName()
                btnBack()
            }
            R.id.btn_ok -> {
                hideSelectDialog()
            }
        }
    }

    /**
     * Toolbar back sends what=2 to the main activity's handler, when one is set, and then closes
     * this screen without any request.
     */
    private fun btnBack2() {
        val msg = android.os.Message()
        msg.what = 2
        MainActivity.mMainMsgHandler?.sendMessage(msg)
        finish()
    }
}
