/*
 * A group chat screen that loads message history page by page, polls for newer messages, and sends
 * text and pictures. One message list backs the adapter. Pull-to-refresh prepends older pages,
 * keyed by topMessageId. A 10-second polling loop on mHandler appends messages newer than the last
 * item, and isGettingNewMessage keeps polls from overlapping. Pictures chosen in the selector
 * upload to OSS one after another, and each URL is then posted as a picture message. Sending a
 * message triggers a poll instead of adding the message locally.
 */
package com.example.yizhihui.function.flowergallery

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.example.yizhihui.R
import com.example.yizhihui.bean.ChatItemBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.adapter.ChatAdapter
import com.example.yizhihui.function.huatan.Second2Activity
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.AddFlowerChatParam
import com.example.yizhihui.param.GetFlowerChatHistoryParam
import com.example.yizhihui.param.GetFlowerChatNewParam
import com.example.yizhihui.utils.AliyunUploadUtil
import com.example.yizhihui.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.act_chat.*
import me.nereo.multi_image_selector.MultiImageSelector
import me.nereo.multi_image_selector.MultiImageSelectorActivity

class ChatAct : ToolBarActivity(), View.OnClickListener {

    /**
     * Polling interval in milliseconds, so getNewMessage runs every 10 seconds while the activity
     * lives.
     */
    private val POLLING_TIME: Long = 10000
    /**
     * Paths returned by the image selector; uploadImgToAli reads it by index, one entry per upload
     * step.
     */
    private var picList: MutableList<String> = ArrayList()
    /**
     * Matched in onActivityResult to tell the selector's result apart from other results.
     */
    private val REQUEST_IMAGE: Int = 9529 //图片选择的请求code
    /**
     * Group whose messages are loaded; it is read from the intent in parseIntent and sent with
     * every request.
     */
    private var groupId = ""
    /**
     * Id of the oldest loaded message; it is empty for the first history request and then set to
     * the first item of each page, so the next pull fetches older messages.
     */
    private var topMessageId = ""
    /**
     * Poll cursor from the last poll; fillHistory scrolls to the bottom only while this is still
     * empty.
     */
    private var lastMsgId = ""
    /**
     * True while the last item is fully visible; the scroll listener updates it and fillNewMessage
     * uses it to decide whether to follow new messages.
     */
    private var shouldScroll = true
    private lateinit var chatAdapter: ChatAdapter
    /**
     * Set while a poll request is in flight and cleared in both callbacks, so the timer and
     * sendMessage's success cannot start a second poll at the same time.
     */
    private var isGettingNewMessage = false
    /**
     * Used only to re-enable the picture button; polling runs on mHandler.
     */
    private var handler = Handler()
    /**
     * Turns false for one second after a tap on the picture button.
     */
    private var canClickPicture = true

    /**
     * Shared with ChatAdapter; items are added in place, each followed by notifyItemRangeInserted
     * so adapter positions stay in step with the list.
     */
    private val list = mutableListOf<ChatItemBean>()

    /**
     * Runs the polling runnable; the callbacks are removed in onDestroy.
     */
    val mHandler : Handler = Handler()

    companion object {
        val GROUP_ID = "GROUP_ID"
        val GROUP_NAME = "GROUP_NAME"
        val GROUP_COUNT = "GROUP_COUNT"

        // The id, name and count travel as extras read back in parseIntent; a null context starts
        // nothing.
        fun start(context: Context?, id: String, name: String, count: String) {
            context?.startActivity(Intent(context, ChatAct::class.java).apply {
                putExtra(GROUP_ID, id)
                putExtra(GROUP_NAME, name)
                putExtra(GROUP_COUNT, count)
            })
        }
    }

    /**
     * initRecycler must run before parseIntent, because parseIntent can call getHistory, whose
     * result goes through the lateinit chatAdapter; the first poll fires one interval after
     * creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_chat)
        super.onCreate(savedInstanceState)
        setStatusBar()
        setOnclickListener(this, btnChoosePic)
        initSmartRefresh()
        initRecycler()
        initEdit()
        parseIntent()
        AliyunUploadUtil.getAliyunToken(this)

        mHandler.postDelayed(runnable, POLLING_TIME)
    }

    override fun onDestroy() {
        // The runnable reposts itself, so removing it here is what ends the loop; otherwise polls
        // would continue after the screen is gone.
        mHandler.removeCallbacks(runnable)
        super.onDestroy()
    }

    private fun parseIntent() {
        groupId = intent.getStringExtra(GROUP_ID)
        val groupName = intent.getStringExtra(GROUP_NAME)
        val groupCount = intent.getStringExtra(GROUP_COUNT)
        // The first history page loads and the title is set only for a non-empty group id, giving
        // a title such as "Roses(12)".
        if (!TextUtils.isEmpty(groupId)) {
            getHistory()
            setTitle("$groupName($groupCount)")
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnChoosePic -> {
                if (canClickPicture) {
                    // A second tap within 1000 ms is ignored, so a double tap opens the picker
                    // only once.
                    canClickPicture = false
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            canClickPicture = true
                        }
                    }, 1000)
                    judgePermissions()
                }
            }
        }
    }

//轮询
    var runnable: Runnable = object : Runnable{

        // Each run polls and then schedules itself again, giving a fixed-rate loop until
        // removeCallbacks.
        override fun run() {
            getNewMessage()
            mHandler.postDelayed(this, POLLING_TIME)

        }
    }

    /*
        获取新消息
     */
    private fun getNewMessage() {
        // A poll that arrives while another is running is dropped, not queued; the next tick tries
        // again.
        if (isGettingNewMessage) return
        // The newest loaded message id is the cursor; with an empty list an empty id is sent.
        val lastId = if (list.size > 0)
            list[list.size - 1].messageId
        else
            ""
        lastMsgId = lastId
        val param = GetFlowerChatNewParam()
        param.groupId = groupId
        param.lastId = lastMsgId
        isGettingNewMessage = true
        Log.e("chatGetNewMessage", param.toString())
        HttpRequest.httpGet(this, param, object : ResponseCallBack {

            override fun onSuccess(response: String) {
                isGettingNewMessage = false
                Log.e("chatNewMessage", response)
                // This local list shadows the field and holds only the parsed response.
                val list = TurnDataUtil.turnToList(response, ChatItemBean::class.java)
                fillNewMessage(list)
            }

            override fun onFail(code: Int, errorMessage: String) {
                isGettingNewMessage = false
                Log.e("chatNewMsgFail", errorMessage)
            }
        })
    }

    /*
        填充新消息
     */
    private fun fillNewMessage(messageList: List<ChatItemBean>?) {
        // New messages are appended; e.g. with 20 items and 3 arriving, positions 20 to 22 are
        // inserted, and if the user was at the bottom the view scrolls to 22.
        if (messageList != null && messageList.size > 0) {
            val startPosition = list.size
            list.addAll(messageList)
            if (shouldScroll) {
                chatAdapter.notifyItemRangeInserted(startPosition, messageList.size)
                scrollToBottom()
            } else {
                chatAdapter.notifyItemRangeInserted(startPosition, messageList.size)
            }
        }
    }

    /*
        滚动到底部
     */
    private fun scrollToBottom() {
        // The guard keeps position -1 from reaching scrollToPosition on an empty list.
        if (list.size > 0)
            rcChat.scrollToPosition(list.size - 1)
    }

    /*
        获取历史消息
     */
    private fun getHistory() {
        val param = GetFlowerChatHistoryParam()
        param.groupId = groupId
        param.topId = topMessageId
        HttpRequest.httpGet(this, param, object : ResponseCallBack {

            override fun onSuccess(response: String) {
                // finishRefresh is called on both success and failure, so the pull-to-refresh
                // header always closes.
                smartRefresh.finishRefresh()
                val list = TurnDataUtil.turnToList(response, ChatItemBean::class.java)
                fillHistory(list)
            }

            override fun onFail(code: Int, errorMessage: String) {
                smartRefresh.finishRefresh()
                Log.e("chatHistoryFail", errorMessage)
            }
        })
    }

    /*
        填充历史消息
     */
    private fun fillHistory(historyList: List<ChatItemBean>?) {
        // A null response changes nothing, which leaves refresh enabled so the user can pull
        // again.
        if (historyList == null) return
        if (historyList.size > 0) {
            // A non-empty page becomes the new top of the list, and its first id becomes the
            // cursor for the next pull; an empty page disables refresh because no older messages
            // are left.
            topMessageId = historyList[0].messageId
            smartRefresh.setEnableRefresh(true)
            list.addAll(0, historyList)
            chatAdapter.notifyItemRangeInserted(0, historyList.size)
            // This scrolls only on the initial load, before any poll has set lastMsgId, so pulling
            // older pages does not jump to the bottom.
            if (TextUtils.isEmpty(lastMsgId)) {
                scrollToBottom()
            }
        } else {
            smartRefresh.setEnableRefresh(false)
        }
    }

    /*
        上传图片
     */
    private fun uploadImgToAli(picPosition: Int) {
        // Ends the chain of uploads; e.g. with 3 pictures the calls use 0, 1 and 2, and the call
        // with 3 returns.
        if (picPosition > picList.size - 1) return
        val picPath = picList[picPosition]
        // The current time in milliseconds is the object key, and the same value later forms the
        // message URL.
        val timeStamp = System.currentTimeMillis().toString()
        val put = PutObjectRequest("example-bucket", timeStamp, picPath)
        put.progressCallback = object : OSSProgressCallback<PutObjectRequest> {

            override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {

            }
        }
        // A client is built for each picture from the credentials held in GlobalValues.
        val oss = AliyunUploadUtil.initOSSClient(this, GlobalValues.accessKeyId, GlobalValues.accessSecret, GlobalValues.accessToken)
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                if (result != null) {
                    val url = "https://example-bucket.oss.example/$timeStamp"
                    //阿里云上传成功，发送信息给服务器
                    sendMessage(url, AddFlowerChatParam.Picture)
                }
                // The next picture starts only after this one completes, so uploads run one at a
                // time in selection order.
                uploadImgToAli(picPosition + 1)
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?,
                                   serviceException: ServiceException?) {
                if (clientException != null) {
                    clientException.printStackTrace()
                    Log.e("chatClientException", clientException.message)
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("chatErrorCode", serviceException.errorCode)
                    Log.e("chatRequestId", serviceException.requestId)
                    Log.e("chatHostId", serviceException.hostId)
                    Log.e("chatRawMessage", serviceException.rawMessage)
                }
                // A failed picture is logged and skipped; the chain still moves on to the next
                // one.
                uploadImgToAli(picPosition + 1)
            }
        })
    }

    /**
     * Text is converted with stringToUnicode and the input is cleared at once, and a failure
     * restores the original msg; on success a poll fetches the sent message from the server.
     */
    private fun sendMessage(msg: String, type: Int) {
        var message = msg
        if (type == AddFlowerChatParam.TEXT) {
            message = GlobalValues.stringToUnicode(message)
        }
        if (type == AddFlowerChatParam.TEXT) {
            edtChat.setText("")
        }
        val param = AddFlowerChatParam()
        param.type = type
        param.content = message
        param.groupId = groupId
        Log.e("chatSend", param.toString())
        HttpRequest.httpGet(this, param, object : ResponseCallBack {

            override fun onSuccess(response: String) {
                Log.e("chatSendSuc", response)
                getNewMessage()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Log.e("chatFail", errorMessage)
                if (type == AddFlowerChatParam.TEXT) {
                    edtChat.setText(msg)
                }
                Toast.makeText(this@ChatAct, "发送失败", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /*
        Android 6.0动态获取权限(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
     */
    private fun judgePermissions() {
        // On API 23 and above, only the storage permissions not yet granted are requested, with
        // code 1; if none are missing, or on older versions, the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
            val nopermission = ArrayList<String>()
            for (permission in permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    nopermission.add(permission)
                }
            }
            if (nopermission.size > 0) {
                val nopermissions = nopermission.toTypedArray()
                ActivityCompat.requestPermissions(this, nopermissions, 1)
            } else {
                chooseImage()
            }
        } else {
            chooseImage()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // The picker opens if at least one of the requested permissions was granted.
                for (i in permissions.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        chooseImage()
                        break
                    }
                }
            }
        }
    }

    private fun chooseImage() {
        //图片选择器，使用第三方库MultiImageSelector
        MultiImageSelector.create().showCamera(false).count(9).multi().start(this, REQUEST_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            picList.clear()
            // The selector's paths replace the list, and uploading starts at index 0.
            picList = data!!.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT)
            if (picList.size > 0) {
                uploadImgToAli(0)
            }
        }
    }

    private fun initEdit() {
        // The keyboard's send action is consumed; blank or whitespace-only text shows a toast, and
        // any other action returns false so default handling runs.
        edtChat.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content = edtChat.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this@ChatAct, getString(R.string.please_enter_content), Toast.LENGTH_SHORT).show()
                } else {
                    scrollToBottom()
                    sendMessage(content, AddFlowerChatParam.TEXT)
                }
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun initSmartRefresh() {
        // This static header text applies to every ClassicsHeader, not just this screen's.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.drop_down_to_load_more)
        smartRefresh.setRefreshHeader(ClassicsHeader(activity) as RefreshHeader?)
        // There is no load-more; older messages come only through pull-down, which calls
        // getHistory.
        smartRefresh.setEnableLoadMore(false)
        smartRefresh.setOnRefreshListener { getHistory() }
    }

    private fun initRecycler() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rcChat.layoutManager = layoutManager
        chatAdapter = ChatAdapter(this, list, object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                jumpPicDetail(position)
            }
        })
        rcChat.adapter = chatAdapter
        rcChat.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = rcChat.layoutManager as LinearLayoutManager
                val index = manager.findLastCompletelyVisibleItemPosition()
                //停在最底部时，新消息到来才自动滚动
                shouldScroll = index == manager.itemCount - 1
            }
        })
    }

    /*
        跳转图片详情
     */
    private fun jumpPicDetail(position: Int) {
        // Only items carrying an imageId can be opened; the viewer gets a one-URL list, position
        // 0, and a zero coordinate pair under key 0.
        val imageId = list[position].imageId!!
        val urlList = arrayListOf("${GlobalValues.URL_GET_PATH}$imageId")
        val ma = HashMap<Int, FloatArray>()
        ma[0] = floatArrayOf(0f, 0f)
        val intent = Intent(this, Second2Activity::class.java)
        intent.putStringArrayListExtra("image_urls", urlList)
        intent.putExtra("image_position", 0)
        intent.putExtra("xyMap", ma)
        startActivity(intent)
    }

    private fun setStatusBar() {
        // On API 21 and above the status bar is painted white, and on 23 and above light-bar mode
        // makes its icons dark enough to show on white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.color_ffffff)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setAndroidNativeLightStatusBar(true)
            }
        }
    }

    /**
     * Passing true sets the light-status-bar flag and false sets layout-stable; either assignment
     * replaces all other systemUiVisibility flags.
     */
    private fun setAndroidNativeLightStatusBar(dark: Boolean) {
        val window = window
        val decorView = window.decorView
        if (dark) {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}
