/*
 * Shows a web page in a WebView and lets the user favourite it or forward it to a chat or to
 * WeChat. onCreate registers the WeChat API and wires the toolbar and share icon, then initData
 * reads the intent extras: the page URL, an optional item id whose title is fetched from the
 * server, and the chat group id and count. The page calls back through the JsToJava bridge named
 * "android" to close this screen, open another instance of it, or set the share fields and open
 * the bottom dialog. Dialog buttons go through onClick to the favourite request, chat forwarding
 * or WeChat share, and each of these dismisses the dialog afterwards. Because bottomDialog is
 * lateinit, showSelectDialog must have run before any handler that hides it.
 */
package com.example.yizhihui.function.huadian

import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.flowergallery.ChatAct
import com.example.yizhihui.utils.ToastShow
import com.example.yizhihui.wxapi.ShareCallBack
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tld.company.util.FileTools
import com.xyzlf.share.library.bean.ShareEntity
import java.net.URLEncoder
import org.json.JSONObject

class HuadianItemDetail : ToolBarActivity() {

    private val TAG = HuadianItemDetail::class.java.simpleName
    private var testBean: ShareEntity? = null
    lateinit var apiWx: IWXAPI

    private lateinit var bottomDialog: Dialog
    private lateinit var btnApply: LinearLayout
    private var mHuadianItemId: String = ""
    private var mPostTitle: String = ""
    /**
     * startShare appends "&download=true" to this URL when sending it to WeChat.
     */
    private var mPostUrl: String = ""
    private var mPostContent: String = ""

    /**
     * mGroupId and mCount are only passed on to ChatAct.start when forwarding.
     */
    private var mGroupId: String = ""
    private var mCount: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_huadian_item_detail)
        super.onCreate(savedInstanceState)

        // 绑定toolbar - 标题
        setTitle("花典分享")

        // 绑定toolbar - 右侧内容 - 转发
        setRightContent(R.layout.right_content_forward)
        // If rightContainer is null, the cast to LinearLayout throws, so setRightContent must fill
        // the container first.
        btnApply = rightContainer?.findViewById<LinearLayout>(R.id.btn_apply) as LinearLayout
        // Clicks go to this activity's onClick, which dispatches on the view id.
        btnApply.setOnClickListener(this)


        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        apiWx = WXAPIFactory.createWXAPI(this, GlobalValues.APPID, true)

        // 将应用的appId注册到微信
        apiWx.registerApp(GlobalValues.APPID)

        // 绑定view
        initViewAndEvent()

        // 绑定数据
        initData()
    }

    private fun initData() {


        // 获取Post url
        val postUrl = intent.getStringExtra("huadian_url")
        if (postUrl != null) {
            mPostUrl = postUrl
            var share = findViewById<ImageView>(R.id.iv_share_back)
            // The match is case-sensitive, so a URL such as "…?id=5&share=true" shows the share
            // icon, and "SHARE=TRUE" hides it.
            if (postUrl.indexOf("share=true", 0, false) != -1) {
                share.visibility = View.VISIBLE
            } else {
                share.visibility = View.GONE
            }

            val huadianWebView = findViewById<WebView>(R.id.wv_id)

            huadianWebView.isVerticalScrollBarEnabled = false

            val webSettings = huadianWebView.settings
            // 设置WebView属性，能够执行Javascript脚本
            webSettings.builtInZoomControls = false
            webSettings.setSupportZoom(false)

            webSettings.javaScriptCanOpenWindowsAutomatically = true

            webSettings.allowFileAccess = true // 设置可以访问文件

            webSettings.domStorageEnabled = true// 开启 DOM storage API 功能
            webSettings.javaScriptEnabled = true//设置WebView是否支持Javascript

            webSettings.defaultTextEncodingName = "UTF-8" //设置编码格式

            huadianWebView.loadUrl(mPostUrl)
            // JavascriptInterface: JavaScript가 자바 객체에 대한 접근을 허용한다.
            huadianWebView.addJavascriptInterface(JsToJava(), "android")
        }


        // 获取Post是否banner
        var postIsBanner = intent.getStringExtra("huadian_is_banner")
        // Any value of this extra, even an empty one, triggers the title request and shows the
        // header. OpenActivity never sets it, so screens opened from the page skip both.
        if (postIsBanner != null) {
            // 获取Post id
            val postId = intent.getStringExtra("huadian_id")
            if (postId != null) {
                mHuadianItemId = postId
            }

            // If "huadian_id" is missing, the request is sent with an empty id.
            getHuadianItemTitle()

            // 显示标题栏
            var pd = findViewById<View>(R.id.include)
            pd.visibility = View.VISIBLE
        }


        // 获取group id
        val groupId = intent.getStringExtra("chat_group_id")
        if (groupId != null) {
            mGroupId = groupId
        }

        // 获取group count
        val groupCount = intent.getStringExtra("chat_group_count")
        if (groupCount != null) {
            mCount = groupCount
        }
    }

    private fun initViewAndEvent() {
        var share = findViewById<ImageView>(R.id.iv_share_back)
        share.setOnClickListener(this)
    }

    private fun showSelectDialog(type: String) {
        // Each call builds a new Dialog and replaces the previous one, so hideSelectDialog only
        // dismisses the latest.
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.dialog_bottom_forward_four_ways, null
        )

        bottomDialog.setContentView(contentView)
        // 获取控件
        var addFav = contentView.findViewById<ImageView>(R.id.iv_forward_add_fav)
        var withChat = contentView.findViewById<ImageView>(R.id.iv_forward_wechat)
        var withFriends = contentView.findViewById<ImageView>(R.id.iv_forward_wechat_friends)
        var withQq = contentView.findViewById<ImageView>(R.id.iv_forward_qq)

        // 设置点击监听
        addFav.setOnClickListener(this)
        withChat.setOnClickListener(this)
        withFriends.setOnClickListener(this)
        withQq.setOnClickListener(this)

        var rlFav = contentView.findViewById<LinearLayout>(R.id.line_fav)
        var rlQq = contentView.findViewById<LinearLayout>(R.id.line_qq)

        // "0" hides only the favourite row and leaves the QQ row as the layout defines it. "3"
        // hides both rows. Any other value shows the favourite row and hides the QQ row. For
        // example, a Share call with an absolute http URL sets the id to "-1", which leads here
        // with "3".
        when (type) {
            "0" -> rlFav.visibility = View.GONE
            "3" -> {
                rlFav.visibility = View.GONE
                rlQq.visibility = View.GONE
            }
            else -> {
                rlFav.visibility = View.VISIBLE
                rlQq.visibility = View.GONE
            }
        }

        // The cast expects the dialog to have given the content view margin-capable layout params.
        // The width is the screen width minus 1 dp, so 1080 px at density 3 gives 1077 px.
        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // 把 BottomSheet 宽度设置为屏幕宽度
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(
            1f
        )
        params.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = params
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window!!.setGravity(android.view.Gravity.BOTTOM)
        bottomDialog.show()

    }

    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }


    // 获取花典标题
    private fun getHuadianItemTitle() {
        try {
            // The request body is form-encoded, with each value URL-encoded. The response arrives
            // later in the callback, so mPostTitle stays at its old value until then.
            Fuel.post(GlobalValues.URL_PATH)
                .body(
                    "operationCode=" + "GetHuadianDetail"
                            + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                            + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                            + "&id=" + URLEncoder.encode(mHuadianItemId, "UTF-8")
                )
                .response { request, response, result ->

                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        // retVal is read from the top-level JSON before the success and error
                        // cases are split.
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) { // 处理返回值
                            "1" -> { // 成功获取数据
                                // resultMsg is itself a JSON string and is parsed a second time,
                                // as in {"retVal":"1","resultMsg":"{\"title\":\"…\"}"}.
                                val retString = JSONObject(String(response.data)).getString("resultMsg")

                                // 对象化获取到的retString
                                var jsonObject = JSONObject(retString)

                                // 获得转发标题
                                var postTitle = jsonObject.getString("title")
                                mPostTitle = postTitle


                            }
                            else -> { // 出错处理

                                val errMsg: String? = Json(String(response.data)).obj().getString("errMsg")

                                GlobalValues.handleErrMsg(
                                    retVal,
                                    Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,
                                    this
                                )
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }

    }

    private fun setHuadianFav() {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body(
                    "operationCode=" + "SetHuadianFav"
                            + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                            + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                            + "&curItemId=" + URLEncoder.encode(mHuadianItemId, "UTF-8")
                )
                .response { request, response, result ->

                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        // "1" means the item was added, "2" means it was already a favourite, and
                        // any other value is handled as an error with errMsg.
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) { // 处理返回值
                            "1" -> { // 收藏成功
                                ToastShow.showToastDlg("收藏成功", this)
                            }
                            "2" -> { // 已经收藏
                                ToastShow.showToastDlg("已经收藏", this)
                            }
                            else -> { // 出错处理

                                val errMsg: String? = Json(String(response.data)).obj().getString("errMsg")

                                GlobalValues.handleErrMsg(
                                    retVal,
                                    Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,
                                    this
                                )
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }


    private fun addToFav() {
        setHuadianFav()
        // The request is only started here. Its toast appears after the dialog has already closed.
        hideSelectDialog()
    }

    private fun forwardByQQ() {
        // The current title, group id and count are sent, including any values set by the page's
        // Share call.
        ChatAct.start(context, mGroupId, mPostTitle, mCount)
        hideSelectDialog()
    }

    private fun forwardByWechatFriends() {
        startShare(1)
        hideSelectDialog()

    }

    private fun startShare(type: Int) {
        // Without the WeChat client, only a toast is shown and no request is built.
        if (!apiWx.isWXAppInstalled) {
            ToastShow.showToastDlg("您还未安装微信客户端！", this)
        } else {
            // 初始化一个WXWebpageObject对象，填写url
            val webPage = WXWebpageObject()
            webPage.webpageUrl = "$mPostUrl&download=true"
            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            val msg = WXMediaMessage(webPage)

            // 填写网页标题、描述、位图
            msg.title = mPostTitle
            msg.description = mPostContent
            val thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_android_icon)
            // The app icon bitmap is converted to bytes to serve as the message thumbnail.
            msg.thumbData = FileTools.convertToBytes(thumb)

            // 构造一个Req
            val req = SendMessageToWX.Req()
            req.message = msg
            // forwardByWechat passes 0, the SDK's chat-session scene. forwardByWechatFriends
            // passes 1, the timeline scene.
            req.scene = type
            apiWx.sendReq(req)
        }
    }

    private fun forwardByWechat() {
        startShare(0)
        hideSelectDialog()
    }


    private fun forward() {
        // From the toolbar button, the dialog shows the favourite row and hides the QQ row.
        showSelectDialog("1")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 20112 with non-null data is handled. A missing channel or status extra
        // arrives as -1.
        if (requestCode == 20112 && data != null) {
            onShareCallback(
                data.getIntExtra("extra_show_channel", -1),
                data.getIntExtra("extra_share_status", -1)
            )
        }
    }

    private fun onShareCallback(channel: Int, status: Int) {
        ShareCallBack().onShareCallback(channel, status)
    }


    override fun onClick(v: View) {
        // The parent handler runs first, and then the ids below are matched. Ids not listed here
        // are ignored.
        super.onClick(v)
        when (v.id) {
            R.id.btn_apply -> {
                forward()
            }
            R.id.yi_back -> {
                finish()
            }

            R.id.iv_forward_add_fav -> {
                addToFav()
            }

            R.id.iv_forward_qq -> {
                forwardByQQ()
            }

            R.id.iv_forward_wechat -> {
                forwardByWechat()
            }

            R.id.iv_forward_wechat_friends -> {
                forwardByWechatFriends()
            }
        }
    }


    /**
     * WebView calls these annotated methods from its own background thread rather than the UI
     * thread. For that reason, Share moves its dialog work onto the UI thread.
     */
    inner class JsToJava {
        @JavascriptInterface
        fun CloseActivity() {
            finish()
        }

        @JavascriptInterface
        fun OpenActivity(args: String) {
            // 获取要打开窗口的id
            var curId = ""
            // The first 23 characters of args are dropped to get the id. A 30-character args
            // string yields its last 7 characters, and 23 characters or fewer yields "".
            if (args.length >= 23) {
                curId = args.substring(23, args.length)
            }

            // The full args string, not the shortened id, is appended to the base URL.
            val url1 = "${GlobalValues.URL_VALUE}$args"

            // The new instance gets the URL and id but no banner flag, so its initData loads the
            // page without requesting a title.
            val intent = Intent(this@HuadianItemDetail, HuadianItemDetail::class.java)

            intent.putExtra("huadian_url", url1)
            intent.putExtra("huadian_id", curId)
            startActivity(intent)
        }

        @JavascriptInterface
        fun Share(
            title: String,
            content: String,
            url: String,
            id: String,
            group_id: String,
            user_count: String
        ) {

            // These fields overwrite the values set by initData and getHuadianItemTitle, so the
            // next share or favourite uses them.
            mPostTitle = title
            mGroupId = group_id
            mCount = user_count
            mPostContent = content
            mHuadianItemId = id
            if (url.indexOf("http://", 0, false) != -1) {
                mPostUrl = url
                mHuadianItemId = "-1"
            } else {
                mPostUrl = "${GlobalValues.URL_VALUE}$url"
            }


            runOnUiThread {
                // An empty id opens the dialog with "0". An id of "-1" opens it with "3", and any
                // other id opens it with "1".
                if (mHuadianItemId.length > 0) {
                    // 显示右侧菜单窗口
                    if (mHuadianItemId == "-1") {
                        showSelectDialog("3")
                    } else {
                        showSelectDialog("1")
                    }
                } else {
                    showSelectDialog("0")
                }
            }

        }

    }
}
