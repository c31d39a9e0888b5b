/*
 * Shows the user's invite points and lets them either enter a six-character invite code or share
 * an invite link through WeChat. On each resume the clipboard is read, and when it contains the
 * "huajiangcopy:" prefix the rest is kept in mClipData, which later pre-fills the six code boxes
 * of the entry dialog. Clicks from the page and from both bottom dialogs go to onClick, which
 * dispatches by view id. Submitting the code sends SetUserInviteParam and shows a success or
 * failure dialog, and the failure dialog leads on to the share sheet. State shared between these
 * steps lives in the six inviteChar fields, mClipData and the lateinit dialog fields, so a dialog
 * must be shown before its hide method runs.
 */
package com.example.yizhihui.function.profile

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.dialog.CommonDrawDialog
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.GetInvitePointsParam
import com.example.yizhihui.param.SetUserInviteParam
import com.example.yizhihui.utils.ClipBoardUtil
import com.example.yizhihui.utils.ToastShow
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tld.company.util.FileTools

class ProfileInviteUserActivity : ToolBarActivity() {
    private val TAG = "ProfileInviteUser"
    /**
     * Code-entry dialog and its inflated content, both created anew by showSelectDialog; they must
     * exist before hideSelectDialog runs, or the lateinit access throws.
     */
    private lateinit var dlgWait: Dialog
    private lateinit var cv: View
    /**
     * WeChat API handle, created and registered in onCreate before any share request can be sent.
     */
    lateinit var apiWx: IWXAPI
    /**
     * Share sheet, rebuilt on every showSelectDialog2 call; hideSelectDialog2 dismisses only the
     * most recent instance.
     */
    private lateinit var bottomDialog: Dialog
    /**
     * Result dialog for a code submission; it stays uninitialised until the first server reply,
     * which is why hideDialog checks isInitialized.
     */
    private lateinit var commonDialog: CommonDrawDialog
    /**
     * One character per code box, updated by each box's text watcher and joined in order by
     * getMorePoints; they keep their values after the dialog closes.
     */
    private var inviteChar1 :String = ""
    private var inviteChar2 :String = ""
    private var inviteChar3 :String = ""
    private var inviteChar4 :String = ""
    private var inviteChar5 :String = ""
    private var inviteChar6 :String = ""
    /**
     * Invite code taken from the clipboard; empty until a clipboard read finds the prefix, and it
     * keeps its last value when later reads lack the prefix.
     */
    private var mClipData :String =""
    /** 初始化 */
    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_profile_invite_user)  //设置活动内容
        super.onCreate(savedInstanceState)
        // The handle is created with signature checking on and registered under the app id;
        // registration must happen before sendReq in startShare.
        apiWx = WXAPIFactory.createWXAPI(this, GlobalValues.APPID, true)
        apiWx.registerApp(GlobalValues.APPID)
        title = "用户邀请"
        initData()

        findViewById<ImageView>(R.id.iv_fill_in_the_invite_code).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_invite_now).setOnClickListener(this)

    }

    private fun initData(){
        // Only the point count is loaded at creation; the clipboard is read later, in onResume.
        getInvitePoint()
    }

    private fun getInvitePoint(){
        val param = GetInvitePointsParam()
        // The response body is put into the point label as is, with no parsing; a failure only
        // shows the server's message as a toast.
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val invitePoints = findViewById<TextView>(R.id.tv_invite_point)
                invitePoints.setText(response)
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@ProfileInviteUserActivity, errorMessage, Toast.LENGTH_SHORT).show()

            }

        })
    }

    private fun handleClipData(clipData :String){
        // After finding the prefix, the first 13 characters (the prefix length) are dropped, so
        // "huajiangcopy:AB12CD" stores "AB12CD"; text without the prefix leaves mClipData
        // unchanged.
        if(clipData.indexOf("huajiangcopy:")!=-1){
            mClipData = clipData.substring(13,clipData.length)
            Log.i(TAG, "invite code: ${mClipData}");
        }
    }

    private fun getClipboardData(){
        val decorView = window.decorView
        // The read is posted to the decor view so it runs after onResume returns rather than
        // during it; every resume reads again, so a code copied in another app is picked up on
        // return.
        decorView.post(Runnable {
            val data: String = ClipBoardUtil.paste()
            Log.i(TAG, "clip content = ${data}");
            handleClipData(data)
        })
    }

    override fun onResume() {
        super.onResume()
        getClipboardData()
    }

    override fun onClick(view: View) {
        val id = view.id
        // Ids from the page, the share sheet and the code-entry dialog share this one branch list;
        // a click on any other id does nothing.
        when (id) {
            R.id.iv_forward_wechat->forwardByWechat()
            R.id.iv_forward_add_fav->addToFav()
            R.id.iv_forward_wechat_friends->forwardByWechatFriends()
            R.id.iv_forward_qq->forwardByQQ()
            R.id.iv_invite_now->inviteNow()
            R.id.iv_fill_in_the_invite_code->fillInTheInviteCode()
            R.id.tv_fill_in_code_cancel->hideSelectDialog()
            R.id.iv_get_points->getMorePoints()
            R.id.iv_back->{
                //返回
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun getMorePoints(){
        // Empty boxes add nothing, so the code sent can be shorter than six characters; boxes A,
        // B, 1, 2, C, D give "AB12CD".
        val inviteCode = inviteChar1+inviteChar2+inviteChar3+inviteChar4+inviteChar5+inviteChar6
        Log.i(TAG, "invite code : ${inviteCode}");
        val param =SetUserInviteParam()
        param.inviteCode = inviteCode
        // On success the entry dialog closes before the success dialog opens; on failure it stays
        // open beneath the failure dialog.
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                hideSelectDialog()
                getPointsOK()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Log.e(TAG, "onFail: ${errorMessage}" )
                getPointsNotOK(errorMessage)
            }

        })


    }
    private fun fillInTheInviteCode(){
        showSelectDialog()
    }

    private fun inviteNow(){
        showSelectDialog2()
    }

    private fun addToFav(){

    }

    private fun forwardByWechat(){
        // The session scene targets a single WeChat chat, while forwardByWechatFriends uses the
        // timeline scene; the share sheet is closed after the request is handed off.
        startShare(SendMessageToWX.Req.WXSceneSession)
        hideSelectDialog2()
    }

    private fun forwardByWechatFriends(){
        startShare(SendMessageToWX.Req.WXSceneTimeline)
        hideSelectDialog2()
    }

    private fun forwardByQQ(){

    }

    private fun showSelectDialog2() {
        // A new dialog and view are built on each opening, and every share icon routes its click
        // to onClick.
        bottomDialog = Dialog(getContext(), R.style.BottomDialog)
        val contentView1 =
            LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_forward_four_ways2, null)
        bottomDialog.setContentView(contentView1)
        val mDialogAddToFav = contentView1.findViewById<ImageView>(R.id.iv_forward_add_fav)
        val mDialogForwardWechat = contentView1.findViewById<ImageView>(R.id.iv_forward_wechat)
        val mDialogForwardWechatFriends = contentView1.findViewById<ImageView>(R.id.iv_forward_wechat_friends)
        val mDialogForwardQQ = contentView1.findViewById<ImageView>(R.id.iv_forward_qq)

        mDialogAddToFav.setOnClickListener(this)
        mDialogForwardWechat.setOnClickListener(this)
        mDialogForwardWechatFriends.setOnClickListener(this)
        mDialogForwardQQ.setOnClickListener(this)
        //设置对话框内容的宽度和底部边距
        val dialogWindow = contentView1.layoutParams as ViewGroup.MarginLayoutParams
        // Width is the screen width less 1 dp; on a 1080-pixel screen at density 3.0 that gives
        // 1080 - 3 = 1077 pixels, with a 3-pixel bottom margin.
        dialogWindow.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        dialogWindow.bottomMargin = ConvertUtils.dp2px(1f)
        contentView1.setLayoutParams(dialogWindow)
        //设置触摸对话框以外的地方取消对话框
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }

    private fun startShare(targetType: Int){
        // Without WeChat installed, only a toast dialog appears and no request is built.
        if (!apiWx.isWXAppInstalled()) {
            ToastShow.showToastDlg("您还未安装微信客户端！", this)
            return
        }

        val webpage = WXWebpageObject()
        // The link is the configured base URL plus invite.aspx, with the logged-in user's id as
        // the id query value.
        val shareUrl = "${GlobalValues.URL_VALUE}invite.aspx?id=${GlobalValues.userLoginId}"
        Log.i(TAG, "startShare: url = ${shareUrl}")
        webpage.webpageUrl = shareUrl

        //构建一个WXMediaMessage 对象，webpage当成参数
        val shareMsg = WXMediaMessage(webpage)
        shareMsg.title = "邀请好友赚积分"
        shareMsg.description = "宜植惠是一款集智能识别花草、养花问题解答、花草知识、社交和相关资讯为一体的移动端产品。"

        // The app icon is decoded and converted to bytes to serve as the share thumbnail.
        val bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_android_icon)
        val tbmp = bmp
        shareMsg.thumbData = FileTools.convertToBytes(tbmp)
        val req = SendMessageToWX.Req()
        req.message = shareMsg
        req.scene = targetType
        apiWx.sendReq(req)
    }
    /**
     * Reached only from share-sheet buttons, so bottomDialog is always set by the time this runs.
     */
    private fun hideSelectDialog2() {
        bottomDialog.dismiss() //隐藏对话框
    }

    private fun hideDialog() {
        // This can run before any result dialog exists, so the lateinit field is checked first.
        if(this::commonDialog.isInitialized){
            commonDialog.dismiss()
        }

    }

    private fun getPointsOK(){
        commonDialog = CommonDrawDialog.getDialog("领取成功","您已成功领取300积分\n您的好友也将同步获得300积分")
        commonDialog.setPositive("知道了", CommonDrawDialog.GET_POINTS_OK)
        commonDialog.setOnCallBack(object : CommonDrawDialog.OnCallBack  {
               override fun onCallBack(
                    view: View, type: Int
                ) {
                    // Both the button type and any other callback type only close the dialog.
                    if(type== CommonDrawDialog.GET_POINTS_OK){
                        hideDialog()
                    }else{
                        hideDialog()
                    }
                }
            }).setOutCancel(false).show(
                supportFragmentManager
            )
    }

    private fun getPointsNotOK(errorMessage: String){
        // The server's error text is shown above a prompt to invite friends instead.
        commonDialog = CommonDrawDialog.getDialog("领取失败",errorMessage+"\n\n邀请好友来获得更多积分吧")
        commonDialog.setPositive("立即邀请", CommonDrawDialog.GET_POINTS_NOT)
        commonDialog.setOnCallBack(object : CommonDrawDialog.OnCallBack  {
               override fun onCallBack(
                    view: View, type: Int
                ) {
                    // The invite button closes this dialog and the code-entry dialog, then opens
                    // the share sheet; dlgWait is set here because a submission can only start
                    // from that dialog.
                    if(type== CommonDrawDialog.GET_POINTS_NOT){
                        hideDialog()
                        hideSelectDialog()
                        showSelectDialog2()
                    }else{
                        hideDialog()
                    }
                }
            }).setOutCancel(false).show(
                supportFragmentManager
            )
    }

    private fun showSelectDialog() {
        dlgWait = Dialog(getContext(), R.style.BottomDialog)
        cv = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fill_in_invite_code, null)
        dlgWait.setContentView(cv)

        val mCancel = cv.findViewById<TextView>(R.id.tv_fill_in_code_cancel)
        val mGetPoints: ImageView = cv.findViewById(R.id.iv_get_points)
        val mInviteChar1: EditText = cv.findViewById(R.id.ev_1)
        val mInviteChar2: EditText = cv.findViewById(R.id.ev_2)
        val mInviteChar3: EditText = cv.findViewById(R.id.ev_3)
        val mInviteChar4: EditText = cv.findViewById(R.id.ev_4)
        val mInviteChar5: EditText = cv.findViewById(R.id.ev_5)
        val mInviteChar6: EditText = cv.findViewById(R.id.ev_6)

        mCancel.setOnClickListener(this)
        mGetPoints.setOnClickListener(this)
        // Pre-fill happens before the text watchers are attached, so these setText calls trigger
        // no focus jumps; only the first six characters are used, and a clipboard code shorter
        // than six fills nothing.
        if(mClipData.length>=6){
            val charExpression = mClipData.toList()
            inviteChar1 = charExpression[0].toString()
            inviteChar2 = charExpression[1].toString()
            inviteChar3 = charExpression[2].toString()
            inviteChar4 = charExpression[3].toString()
            inviteChar5 = charExpression[4].toString()
            inviteChar6 = charExpression[5].toString()
            mInviteChar1.setText(Editable.Factory.getInstance().newEditable(inviteChar1))
            mInviteChar2.setText(Editable.Factory.getInstance().newEditable(inviteChar2))
            mInviteChar3.setText(Editable.Factory.getInstance().newEditable(inviteChar3))
            mInviteChar4.setText(Editable.Factory.getInstance().newEditable(inviteChar4))
            mInviteChar5.setText(Editable.Factory.getInstance().newEditable(inviteChar5))
            mInviteChar6.setText(Editable.Factory.getInstance().newEditable(inviteChar6))
        }
        mInviteChar1.addTextChangedListener(object : TextWatcher {
             override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

             // Each watcher copies its box's whole text into the matching field and moves focus to
             // the next box once the text is non-empty; clearing a box does not move focus back.
             override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar1 = mInviteChar1.text.toString()
                if(inviteChar1.isNotEmpty()){
                    mInviteChar2.requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        mInviteChar2.addTextChangedListener(object : TextWatcher {
             override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

             override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar2 = mInviteChar2.text.toString()
                if(inviteChar2.isNotEmpty()){
                    mInviteChar3.requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        mInviteChar3.addTextChangedListener(object : TextWatcher {
             override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

             override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar3 = mInviteChar3.text.toString()
                if(inviteChar3.isNotEmpty()){
                    mInviteChar4.requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        mInviteChar4.addTextChangedListener(object : TextWatcher {
             override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

             override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar4 = mInviteChar4.text.toString()
                if(inviteChar4.isNotEmpty()){
                    mInviteChar5.requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        mInviteChar5.addTextChangedListener(object : TextWatcher {
             override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

             override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar5 = mInviteChar5.text.toString()
                if(inviteChar5.isNotEmpty()){
                    mInviteChar6.requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        mInviteChar6.addTextChangedListener(object : TextWatcher {
             override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

             // The last box has no next box, so it only records its text.
             override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar6 = mInviteChar6.text.toString()
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })


        //设置对话框内容的宽度和底部边距
        val dialog_window = cv.getLayoutParams() as ViewGroup.MarginLayoutParams
        dialog_window.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        dialog_window.bottomMargin = ConvertUtils.dp2px(1f)
        cv.setLayoutParams(dialog_window)
        //触摸对话框以外的地方不取消对话框
        dlgWait.setCanceledOnTouchOutside(false)
        dlgWait.window!!.setGravity(Gravity.BOTTOM)
        dlgWait.show()
    }

    /**
     * Every caller runs after showSelectDialog has set dlgWait; an earlier call would throw on the
     * uninitialised lateinit field.
     */
    private fun hideSelectDialog() {
        dlgWait.dismiss() //隐藏对话框
    }
}
