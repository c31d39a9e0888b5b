/*
 * Shows a report or plant page in a WebView and lets that page ask to share a link to WeChat. The
 * URL is either built from the login id and a 7 or 30 day count, or taken from the intent. The
 * page calls Share through the "android" bridge. Share stores the title, link and ids in fields
 * and opens a bottom dialog. The WeChat icons then send those fields as a webpage message through
 * IWXAPI. Share overwrites mUrl, so the link that gets shared is the one the page supplied, not
 * the one that was loaded.
 */
package com.example.yizhihui.function.plantinfo

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ImageView

import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.ToastShow
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tld.company.util.FileTools
import kotlinx.android.synthetic.main.activity_create_plant_data_report.*

class CreatePlantDataReportActivity : ToolBarActivity(){

    private val TAG = "CreatePlantDataReport"
    // Holds the page to load until Share runs, then the full link that startShare sends.
    private var mUrl = ""
    private var mHuadianItemId = ""
    private var mPostTitle = ""
    private var mPostContent = ""
    private var mGroupId = ""// 该群的 group id
    private var mCount = ""// 群人数
    private var mComeFromType = ""
    // "1" selects the 7 day report and any other value selects 30 days; it stays "1" when the
    // intent carries no day_type.
    private var mCurDaysType = "1"
    lateinit var apiWx: IWXAPI
    private lateinit var bottomDialog: Dialog

    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.activity_create_plant_data_report);
        // The layout is set before super.onCreate, so it is already in place when the base
        // onCreate runs.
        super.onCreate(bundle)
        // 向微信注册 app
        apiWx = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        apiWx.registerApp("YOUR_WECHAT_APP_ID")

        // initData must run before setWebView, because setWebView loads whatever mUrl holds at
        // that moment.
        initViewAndEvent();
        initData()
        setWebView()
    }
    private fun initViewAndEvent() {
    }

    private fun initData(){
        val dayType = intent.getStringExtra("day_type")
        if (null != dayType){
            mCurDaysType = dayType
            if (mCurDaysType == "1") {
                title = "7天数据报告"
            } else {
                title = "30天数据报告"
            }
        }else{
            title = "数据报告"
        }

        val fromType = intent.getStringExtra("come_from_type")
        if (null != fromType){
            mComeFromType = fromType
        }

        // For example, come_from_type "1" with day_type "2" gives ".../report2.aspx?user_id=<login
        // id>&day=30". Without day_type, day is 7.
        if (mComeFromType == "1"){// 数据报告
            var curDay = "7"
            if (mCurDaysType == "1"){
                curDay = "7"
            }else{
                curDay = "30"
            }
            mUrl = "${GlobalValues.URL_VALUE}/report2.aspx?user_id=" + GlobalValues.userLoginId +
                    "&day=" + curDay
        }else{
            // Outside report mode the page address comes only from the plant_url extra.
            val url = intent.getStringExtra("plant_url")
            if (url != null) {
                mUrl = url
            }
        }
        Log.i(TAG,"initData: mUrl = ${mUrl}")
    }

    private fun setWebView(){
        wv_plant_description.isScrollContainer = true
        wv_plant_description.isVerticalScrollBarEnabled = true
        wv_plant_description.settings.builtInZoomControls = true
        wv_plant_description.settings.setSupportZoom(true)
        wv_plant_description.settings.allowFileAccess = true
        wv_plant_description.settings.javaScriptCanOpenWindowsAutomatically = true
        wv_plant_description.settings.domStorageEnabled = true
        wv_plant_description.settings.databaseEnabled = true

        wv_plant_description.settings.javaScriptEnabled = true
        wv_plant_description.loadUrl(mUrl)
        // The page can reach this object as window.android. Only methods marked
        // @JavascriptInterface can be called from JavaScript.
        wv_plant_description.addJavascriptInterface(JsToJava(), "android")
    }

    inner class JsToJava {
        // html 分享操作
        @JavascriptInterface
        fun Share(title: String, content: String, url: String, id: String, group_id: String, user_count: String) {
            // Bridge calls arrive on a WebView background thread, so the field writes and the
            // dialog creation are moved to the main thread.
            runOnUiThread {
                mPostTitle = title
                mGroupId = group_id
                mCount = user_count
                mPostContent = content
                // The page passes a relative path, which is appended to the base, for example
                // URL_VALUE + "/a.aspx".
                mUrl = GlobalValues.URL_VALUE + url
                mHuadianItemId = id
                Log.i(TAG, "Share(), title=${mPostTitle}, content=${mPostContent}, url=${mUrl}, id=${mHuadianItemId}")
                showSelectDialog()
            }
        }
    }

    // 分享
    private fun showSelectDialog() {
        // Each Share call builds a new dialog and replaces bottomDialog, so hideSelectDialog only
        // dismisses the most recent one.
        bottomDialog = Dialog(
            context,
            R.style.BottomDialog
        )
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_bottom_forward_four_ways2, null)
        bottomDialog.setContentView(contentView)
        val ivAddFav = contentView.findViewById<View>(R.id.iv_forward_add_fav) as ImageView
        val ivWeiChat = contentView.findViewById<View>(R.id.iv_forward_wechat) as ImageView
        val ivWeiChatFriends = contentView.findViewById<View>(R.id.iv_forward_wechat_friends) as ImageView
        val ivQQ = contentView.findViewById<View>(R.id.iv_forward_qq) as ImageView

        ivAddFav.setOnClickListener (this)//加入整理夹
        ivWeiChat.setOnClickListener (this)//微信
        ivWeiChatFriends.setOnClickListener (this)//朋友圈
        ivQQ.setOnClickListener (this)//qq

        val layoutParams =
            contentView.layoutParams as ViewGroup.MarginLayoutParams
        // The dialog is the screen width minus 1dp and sits 1dp above the bottom edge.
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }

    private fun hideSelectDialog(){
        bottomDialog.dismiss()
    }

    // Dispatches taps on the dialog icons by view id. Any other id is handled only by the base
    // onClick.
    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.iv_forward_add_fav -> addToFav()
            R.id.iv_forward_qq -> forwardByQQ()
            R.id.iv_forward_wechat -> forwardByWechat()
            R.id.iv_forward_wechat_friends -> forwardByWechatFriends()
            else -> {
            }
        }
    }

    private fun addToFav(){

    }
    private fun forwardByQQ(){

    }
    private fun forwardByWechat(){
        // 微信
        startShare(0)
        // The dialog is dismissed even when startShare returns early because WeChat is missing.
        hideSelectDialog()
    }
    private fun forwardByWechatFriends(){
        // 朋友
        startShare(1)
        hideSelectDialog()
    }
    // type becomes the WeChat scene: 0 sends to a chat and 1 posts to the timeline, matching the
    // SDK's WXSceneSession and WXSceneTimeline values.
    private fun startShare(type: Int){
        // Without the WeChat client installed, a toast is shown and no request is sent.
        if (!apiWx.isWXAppInstalled) {
            ToastShow.showToastDlg("您还未安装微信客户端！",this)
            return
        }
        val webPage = WXWebpageObject()
        webPage.webpageUrl = mUrl
        val msg = WXMediaMessage(webPage)
        msg.title = mPostTitle
        msg.description = "绿芽是一款集智能识别花草、养花问题解答、花草知识、社交和相关资讯为一体的移动端产品。"
        val thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_android_icon)

        // The thumbnail is the app icon, decoded from resources and converted to bytes by
        // FileTools.
        msg.thumbData = FileTools.convertToBytes(thumb)
        val req = SendMessageToWX.Req()
        req.message = msg
        req.scene = type
        apiWx.sendReq(req)
    }
}
