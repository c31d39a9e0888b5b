/*
 * Shows one plant growth note read-only, and lets the user share, edit or delete it. onCreate
 * registers for events, sets up the WeChat API and click handlers, then fills the date labels and
 * rich text from the launching intent's extras. The companion handler lets other screens replace
 * the shown HTML later. A share button opens a bottom dialog whose WeChat choices post a web-page
 * link. A PlantNoteShareEvent then reports a points quest to the server, and confirmed deletion
 * posts to the server and tells PlantGrowNoteActivity's handler which note went.
 */
package com.example.yizhihui.function.plantinfo

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.autopicture.gui.CPDialog
import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.event.JumpMorePointsUIEvent
import com.example.yizhihui.event.PlantNoteShareEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.SetDoQuestParam
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tld.company.util.FileTools

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_plant_grow_note_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import richedittext.handle.CustomHtml
import richedittext.handle.RichEditImageGetter
import richedittext.view.RichEditText

class PlantGrowNoteDetailActivity : ToolBarActivity() {
    /**
     * Assigned only in showSelectDialog, so hideSelectDialog must not run before a dialog has been
     * shown.
     */
    private lateinit var bottomDialog: Dialog
    private val TAG: String = "PlantGrowNoteDetail"
    /**
     * Stays "-1" when the intent has no plant_id; editNote passes it on as is.
     */
    private var mPlantId = "-1"
    /**
     * Stays "-1" without a note_id extra, which then goes into the share URL, the delete request
     * and the deletion message.
     */
    private var mNoteId = "-1"
    /**
     * Holds the decoded HTML now on screen, so editNote always forwards the latest content,
     * including content replaced through the handler.
     */
    private var mHtmlConten = ""

    private val mPostTitle = "植物生长笔记"
    lateinit var apiWx: IWXAPI

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var mMsgHandlerGrowNoteDetail: Handler

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_grow_note_detail)
        super.onCreate(savedInstanceState)

        registerEventBus()

        apiWx = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        apiWx.registerApp("YOUR_WECHAT_APP_ID")

        initViewAndEvent()
        initData()


    }

    /**
     * Runs on the main thread because the handlers below start UI work and may call finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: PlantNoteShareEvent) {
        Log.i(TAG, "\n\nonReceivedEvent:---------------------\n\n")

        sendMsg2PointsTask()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_note_back -> finish()
            R.id.iv_forward_wechat -> forwardByWechat()
            R.id.iv_forward_wechat_friends -> forwardByWechatFriends()
            R.id.iv_forward_add_fav -> addToFav()
            R.id.iv_forward_qq -> forwardByQQ()
            R.id.iv_note_forword -> forwordNote()
            R.id.iv_note_delete -> deleteNote()
            R.id.iv_note_edit -> editNote()
        }
    }

    /*分享场景：0-微信，1-朋友圈*/
    private fun startShare(type: Int) {

        if (!apiWx.isWXAppInstalled) {
            ToastShow.showToastDlg("您还未安装微信客户端！", this)
            return
        }
        val webPage = WXWebpageObject()
        webPage.webpageUrl = "${GlobalValues.URL_VALUE}plant_note.aspx?id=" + mNoteId
        val msg = WXMediaMessage(webPage)
        msg.title = mPostTitle
        msg.description = "宜植惠是一款集智能识别花草、养花问题解答、花草知识、社交和相关资讯为一体的移动端产品。"
        val thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_android_icon)
        msg.thumbData = FileTools.convertToBytes(thumb)
        val req = SendMessageToWX.Req()
        req.message = msg
        req.scene = type
        apiWx.sendReq(req)
    }

    private fun addToFav() {

    }

    private fun forwardByQQ() {

    }

    private fun forwardByWechat() {
        startShare(0)
        hideSelectDialog()

    }

    private fun forwardByWechatFriends() {
        startShare(1)
        hideSelectDialog()
    }

    /**
     * When the global quest id is "4", refreshUI reports that quest and leaves for the points
     * screen. Any other value makes refreshUI2 report quest "4" and keep this screen open.
     */
    private fun sendMsg2PointsTask() {
        Log.i("PointsTaskActivity", "sendMsg2PointsTask: gQuestId = " + GlobalValues.gQuestId)
        if (GlobalValues.gQuestId == "4") {
            refreshUI()
        } else {
            refreshUI2()
        }
    }

    /**
     * On success only a points toast appears. On failure, code 2 closes the screen and any other
     * code shows the server message.
     */
    private fun refreshUI2() {
        var setDoQuestParam = SetDoQuestParam()
        setDoQuestParam.questId = "4"

        HttpRequest.httpGet(this, setDoQuestParam, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                GlobalValues.showPointsToast("4", 50)
            }

            override fun onFail(code: Int, errorMessage: String) {
                if (code == 2) {
                    finish()
                    return
                }
                val toast = Toast.makeText(this@PlantGrowNoteDetailActivity, errorMessage, Toast.LENGTH_SHORT)
                toast.show()

            }


        })
    }

    /**
     * On success clears the global quest id and posts JumpMorePointsUIEvent before finishing, so
     * the points screen can react.
     */
    private fun refreshUI() {
        var setDoQuestParam = SetDoQuestParam()
        setDoQuestParam.questId = GlobalValues.gQuestId

        HttpRequest.httpGet(this, setDoQuestParam, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                if (GlobalValues.gQuestId == "4") {
                    GlobalValues.showPointsToast("4", 50)
                }
                GlobalValues.gQuestId = ""
                post(JumpMorePointsUIEvent())
                finish()
            }

            override fun onFail(code: Int, errorMessage: String) {
                val toast = Toast.makeText(this@PlantGrowNoteDetailActivity, errorMessage, Toast.LENGTH_SHORT)
                toast.show()

            }


        })
    }

    private fun initViewAndEvent() {
        findViewById<ImageView>(R.id.iv_note_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_note_forword).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_note_delete).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_note_edit).setOnClickListener(this)
        // Removing focus and focusability keeps the rich text view as a display only, with no
        // keyboard or cursor.
        re_content.clearFocus()
        re_content.isFocusableInTouchMode = false
        re_content.isFocusable = false

        mMsgHandlerGrowNoteDetail = object : Handler() {
            @SuppressLint("SetTextI18n")
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Other message codes are ignored.
                if (msg.what == 1) {
                    initRichTextCon2(msg)
                }
            }
        }
    }

    private fun initData() {
        // Each extra is optional; a null or empty one leaves the default id or the layout's own
        // label text.
        var sId = intent.getStringExtra("plant_id")
        if (!TextUtils.isEmpty(sId)) {
            this.mPlantId = sId
        }
        var sNoteId = intent.getStringExtra("note_id")
        if (!TextUtils.isEmpty(sNoteId)) {
            this.mNoteId = sNoteId
        }

        var sYear = intent.getStringExtra("year")
        if (!TextUtils.isEmpty(sYear)) {
            var tvYear = findViewById<TextView>(R.id.tv_year)
            // The year string is converted by year2Cn and the character 年 is appended.
            tvYear.text = GlobalValues.year2Cn(sYear) + "年"
        }

        var sMonth = intent.getStringExtra("month")
        if (!TextUtils.isEmpty(sMonth)) {
            var tvMonth = findViewById<TextView>(R.id.tv_month)
            tvMonth.text = GlobalValues.monthStr2En(sMonth)
        }
        var sDay = intent.getStringExtra("day")
        if (!TextUtils.isEmpty(sDay)) {
            var tvDay = findViewById<TextView>(R.id.tv_day)
            tvDay.text = sDay
        }
        var sTime = intent.getStringExtra("time")
        if (!TextUtils.isEmpty(sTime)) {
            var tvTime = findViewById<TextView>(R.id.tv_time)
            tvTime.text = sTime
        }
        var sWeek = intent.getStringExtra("weekday")
        if (!TextUtils.isEmpty(sWeek)) {
            var tvWeek = findViewById<TextView>(R.id.tv_week)
            tvWeek.text = GlobalValues.str2cn(sWeek)
        }

        initRichTextCon()
    }

    private fun initRichTextCon() {
        var htmlContent = intent.getStringExtra("html_content")
        // The intent text is first passed through unicode2String; only a non-empty result is
        // parsed and shown.
        this.mHtmlConten = GlobalValues.unicode2String(htmlContent)
        if (!TextUtils.isEmpty(this.mHtmlConten)) {

            val spannedContent: Spanned
            // The image getter is bound to re_content so images in the HTML load into that view.
            val mImageGetter = RichEditImageGetter(this, re_content)
            spannedContent = CustomHtml.fromHtml(this.mHtmlConten, Html.FROM_HTML_MODE_LEGACY,
                    mImageGetter, null)
            re_content.setText(spannedContent)
        }
    }

    /**
     * Same rendering as initRichTextCon, but the HTML comes from a handler message bundle; a
     * message without data is dropped.
     */
    private fun initRichTextCon2(msg: Message) {

        if (msg.data == null) return
        val data = msg.data
        val htmlContent = data.getString("html_content")
        this.mHtmlConten = GlobalValues.unicode2String(htmlContent)
        if (!TextUtils.isEmpty(this.mHtmlConten)) {

            val spannedContent: Spanned
            val mImageGetter = RichEditImageGetter(this, re_content)
            spannedContent = CustomHtml.fromHtml(this.mHtmlConten, Html.FROM_HTML_MODE_LEGACY,
                    mImageGetter, null)
            re_content.setText(spannedContent)
        }
    }

    private fun forwordNote() {
        showSelectDialog()
    }

    /***
     * 微信分享选择采用底部弹出框
     */
    private fun showSelectDialog() {
        // A new dialog is built on each call and replaces the stored one, so hideSelectDialog
        // dismisses the latest.
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView: View = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_forward_four_ways2, null)
        bottomDialog.setContentView(contentView)
        val favLayout = contentView.findViewById<ImageView>(R.id.iv_forward_add_fav)
        val qqLayout = contentView.findViewById<ImageView>(R.id.iv_forward_qq)
        val wxFriendsLayout = contentView.findViewById<ImageView>(R.id.iv_forward_wechat_friends)
        val wxLayout = contentView.findViewById<ImageView>(R.id.iv_forward_wechat)
        favLayout.setOnClickListener(this)
        wxLayout.setOnClickListener(this)
        wxFriendsLayout.setOnClickListener(this)
        qqLayout.setOnClickListener(this)

        val layoutParams: ViewGroup.MarginLayoutParams = contentView!!.layoutParams as ViewGroup.MarginLayoutParams
        // Width is the screen width less 1 dp; for example 1080 px at density 3 gives 1077 px.
        layoutParams!!.width = (resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1.0f))
        layoutParams!!.bottomMargin = (ConvertUtils.dp2px(1.0f))
        contentView!!.layoutParams = layoutParams

        bottomDialog.setCanceledOnTouchOutside(true)
        // Bottom gravity plus the BottomDialog style makes the chooser sit at the screen's bottom
        // edge.
        bottomDialog.window.setGravity(Gravity.BOTTOM)
        bottomDialog.show()

    }

    /***
     * 关闭底部分享选择框
     */
    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }

    private fun deleteNote() {
        //1.删除笔记
        var dialog = com.autopicture.gui.CPDialog(context)
        dialog.setMessage("确定删除笔记？")
        dialog.setCancelable(false)
        // The positive button is labelled cancel and only closes; the negative button labelled
        // confirm starts the deletion.
        dialog.setPositiveButton("取消", null)

        dialog.setNegativeButton("确认", View.OnClickListener {
            deleteGrowNote()
        }).show()
    }

    /**
     * The detail screen is not finished, so it stays beneath the editor and can receive new
     * content through its handler.
     */
    private fun editNote() {
        //跳转到编辑页面.
        val intent = Intent(this, PlantGrowNoteEditActivity::class.java)
        intent.putExtra("plant_id", mPlantId)
        intent.putExtra("note_id", mNoteId)
        intent.putExtra("html_content", this.mHtmlConten)
        startActivity(intent)
    }


    private fun deleteGrowNote() {
        try {

            // Sends a form-encoded DelPlantDiary request with the user id, token and note id, each
            // URL-encoded as UTF-8.
            Fuel.post(GlobalValues.URL_PATH, null)
                    .body("operationCode=DelPlantDiary&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&id=" + URLEncoder.encode(mNoteId, "UTF-8"))
                    .response { _, response, _ ->
                        if (response.statusCode != 200) {
                            // A non-200 status is reported through showResponseMsg and the body is
                            // not parsed.
                            GlobalValues.showResponseMsg(response, this!!)
                            return@response
                        }
                        val result = String(response.data, Charsets.UTF_8)
                        var json = Json(result)
                        // retVal "1" means the delete succeeded; any other value is treated as an
                        // error.
                        var retVal = json.obj().getString("retVal")

                        when (retVal) {
                            "1" -> {
                                val message = Message()
                                message.what = 1
                                // The note id travels as an int in arg1 so PlantGrowNoteActivity
                                // can drop that note; the default "-1" gives -1.
                                message.arg1 = mNoteId.toInt()
                                PlantGrowNoteActivity.mMsgHandlerGrowNote.sendMessage(message)

                                finish()
                            }

                            else -> {
                                val result = String(response.data, Charsets.UTF_8)
                                var json = Json(result)
                                var errMsg = json.obj().getString("errMsg")
                                // The body is parsed again to read errMsg, which is prefixed with
                                // a method name taken from the current stack trace.
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this!!)
                            }
                        }

                    }

        } catch (e: Exception) {
            e.message
        }
    }

}
