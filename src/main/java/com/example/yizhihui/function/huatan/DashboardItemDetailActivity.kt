/*
 * Shows one dashboard post whose data arrives entirely as Intent extras, and lets the user praise
 * it, favorite it or comment on it. onCreate fills the views from the extras, then wires the
 * praise image, the favorite image and the send button to onClick, which dispatches to praise, fav
 * and sendComment. Each of those posts a form body with the user id, token and curPostId to
 * GlobalValues.URL_PATH, updates the matching counter from the server's resultMsg, and sets
 * RESULT_OK with the launching intent so the caller can refresh its list. With no token, the
 * requested action is parked in pendingAction, the user is sent to LoginByMobileActivity, and
 * onActivityResult replays the action once login returns RESULT_OK.
 */
package com.example.yizhihui.function.huatan

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.net.URLEncoder

import org.json.JSONObject

class DashboardItemDetailActivity : ToolBarActivity(){

    /**
     * Inverted flag: true means the post is not yet praised (outline icon shown), so the next
     * successful praise() fills the icon and sets this to false; false means already praised. It
     * stays true unless initData reads a "1" for bIsPraised.
     */
    private var isPraise : Boolean = true
    /**
     * Same convention as isPraise: true means not favorited, so the next successful fav() shows
     * icon_fav_full and flips this to false.
     */
    private var isFav : Boolean = true
    /**
     * Id of the shown post, read from the "postId" extra and URL-encoded into every request as the
     * id field.
     */
    var curPostId : String? = null
    /**
     * Action the user tried while holding no token; praise, fav and sendComment store themselves
     * here before opening the login dialog. A later attempt overwrites an earlier one, so only the
     * most recent is replayed by onActivityResult.
     */
    private var pendingAction : (() -> Unit)? = null
    /**
     * 字符串为"1"时返回true
     */
    private fun parseIsTrueOrFalse(str: String?): Boolean {
        // Only the exact string "1" counts as true; "0", "true", " 1" and null all give false.
        return str == "1"
    }

    /**
     * Each view is set only when its extra is present, so a missing extra leaves whatever the
     * layout defines for that view.
     */
    private fun initData() {

        //返回Extra附加数据
        val userName  = intent.getStringExtra("userName")
        val textTitle = intent.getStringExtra("textTitle")
        val postCreateTime = intent.getStringExtra("postCreateTime")
        val textcontent = intent.getStringExtra("postTextContent")
        val visitCount   = intent.getStringExtra("visitCount")
        val commentCount = intent.getStringExtra("commentCount")
        val praiseCount = intent.getStringExtra("praiseCount")
        val favCount= intent.getStringExtra("favCount")
        curPostId = intent.getStringExtra("postId")

        if(userName != null){
            val textview = findViewById<TextView>(R.id.tv_post_user_name)
            textview.text = userName
        }

        if(textTitle != null ) {
            // Example: a 20-character title shows as its first 16 characters plus "...", 19 in
            // all; a title of exactly 16 is kept whole. Length and substring count UTF-16 chars.
            if(textTitle.length > 16) {
                val title16 = textTitle.substring(0,16)
                // title here is the activity title, which the toolbar activity displays.
                title = title16 + "..."
            }
            else {
                title = textTitle
            }
        }

        if(postCreateTime != null ){
            val textview = findViewById<TextView>(R.id.tv_post_duration)
            textview.text = "发帖时间:"+postCreateTime
        }

        if(textcontent != null  ) {
            val textview = findViewById<TextView>(R.id.edit_post_text_content)
            textview.text = Editable.Factory.getInstance().newEditable(textcontent)
        }


        if(visitCount != null ) {
            val textview = findViewById<TextView>(R.id.text_visit_count)
            textview.text =  visitCount
        }

        if(commentCount != null ) {
            val textview = findViewById<TextView>(R.id.text_comment_count)
            textview.text =  commentCount
        }

        if(praiseCount != null ) {
            val textview = findViewById<TextView>(R.id.text_praise_count)
            textview.text =  praiseCount
        }

        if(favCount != null ) {
            val textview = findViewById<TextView>(R.id.text_fav_count)
            textview.text =  favCount
        }

        //如果已经登陆了，则获取当前帖子是否点赞或者收藏
        if(GlobalValues.bHasLogined == true ) {
            val bIsPraised = intent.getStringExtra("bIsPraised")
            val bIsFaved = intent.getStringExtra("bIsFaved")

            if(bIsPraised != null ) {
                // "1" means the user already praised this post: show the filled icon and set
                // isPraise to false so the next tap toggles it back.
                if(this.parseIsTrueOrFalse(bIsPraised) == true ){
                    val textview = findViewById<ImageView>(R.id.img_praise)
                    textview.setImageResource(R.drawable.icon_praise_full)
                    this.isPraise = false
                }
                else {
                    val textview = findViewById<ImageView>(R.id.img_praise)
                    textview.setImageResource(R.drawable.icon_praise)
                    this.isPraise = true
                }
            }

            if(bIsFaved != null ) {
                // Same mapping as for praise: "1" shows the filled favorite icon and sets isFav to
                // false.
                if(this.parseIsTrueOrFalse(bIsFaved) == true ){
                    val textview = findViewById<ImageView>(R.id.img_fav)
                    textview.setImageResource(R.drawable.icon_fav_full)
                    this.isFav = false
                }
                else {
                    val textview = findViewById<ImageView>(R.id.img_fav)
                    textview.setImageResource(R.drawable.icon_fav)
                    this.isFav = true
                }
            }
        }

        //设置文本框为不可编辑
        val editTextContent = findViewById<EditText>(R.id.edit_comment);
        // TYPE_NULL stops the keyboard from opening when the box gains focus; the click handler in
        // initViewAndEvent opens it explicitly instead.
        editTextContent.inputType = InputType.TYPE_NULL
    }

    private fun initViewAndEvent() {
        val text_fav_counts = findViewById<ImageView>(R.id.img_praise)
        // The activity itself is the click listener for these three views; taps arrive in onClick
        // and are dispatched by view id.
        text_fav_counts.setOnClickListener(this)

        val fav_count = findViewById<ImageView>(R.id.img_fav)
        fav_count.setOnClickListener(this)

        val sendButton = findViewById<TextView>(R.id.tv_send)
        sendButton.setOnClickListener(this)

        //点击编辑框的时候，弹出输入键盘
        val editText = findViewById<EditText>(R.id.edit_comment)
        // On tap the comment box is made focusable, also in touch mode, and the soft keyboard is
        // forced open for it, because inputType was set to TYPE_NULL in initData.
        editText.setOnClickListener(
                {
                    //获取焦点
                    val editText = findViewById<EditText>(R.id.edit_comment)
                    editText.isFocusable = true

                    //获取焦点
                    val editText2 = findViewById<EditText>(R.id.edit_comment)
                    editText2.setFocusableInTouchMode(true)

                    //弹出键盘操作
                    val inputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(findViewById<EditText>(R.id.edit_comment), InputMethodManager.SHOW_FORCED)

                }
        )

        //当编辑框没有内容的时候,设置发生按钮为灰色
        val sendButton2 = findViewById<TextView>(R.id.tv_send)
        // The send button starts disabled and grey because the comment box starts empty; the
        // TextWatcher below keeps it in step afterwards.
        sendButton2.isEnabled = false
        sendButton2.setTextColor(this@DashboardItemDetailActivity.resources.getColor(R.color.colorPicOver))

        //监听文本框的输入
        val editText2 = findViewById<EditText>(R.id.edit_comment)
        editText2.addTextChangedListener( object :  TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // The button is first enabled and turned blue, then disabled and greyed again if the
            // box is now empty. Example: typing "a" enables it; deleting that "a" leaves length 0
            // and greys it once more.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                //文字发生改变时，设置发送按钮为有效状态
                val sendButton2 = findViewById<TextView>(R.id.tv_send)
                sendButton2.isEnabled = true
                sendButton2.setTextColor(Color.BLUE)

                //假如editText中的字符个数为0 则禁用发送按钮
                val editText2 = findViewById<EditText>(R.id.edit_comment)
                var editTextLen = editText2.text.toString().length

                if(editTextLen == 0 ) {
                    val sendButton2 = findViewById<TextView>(R.id.tv_send)
                    sendButton2.isEnabled = false
                    sendButton2.setTextColor(this@DashboardItemDetailActivity.resources.getColor(R.color.colorPicOver))
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }

        })
    }

    private fun praise() {
        // An empty token means not logged in: the call is parked and the login dialog shown. When
        // login succeeds, the replayed praise() reaches this check again and passes it if a token
        // was stored.
        if (GlobalValues.userLoginToken.length == 0) {
            pendingAction = { this.praise() }
            tipUserIsNeedToReloginDialog()
        }
        else {
            try {

                // Every value is URL-encoded because the body is a form string joined with "&"; a
                // token containing "&" or "=" would otherwise split into extra fields.
                val userLoginId = URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                val userToken = URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                val id = URLEncoder.encode(curPostId, "UTF-8")


                Fuel.post(GlobalValues.URL_PATH)
                        .body("operationCode=DashboardListItemPraise&userId=" + userLoginId + "&userToken=" +userToken + "&id="+id)
                        .response { request, response, result ->
                     if(response.statusCode != 200 ){
                         GlobalValues.showResponseMsg(response,context!!)
                     }
                    else {
                         val jsonObject = JSONObject(String(response.data))
                         val retVal = jsonObject.getString("retVal")
                         when (retVal) {
                             "1" -> {
                                 // resultMsg holds a JSON document as a string, so it is parsed a
                                 // second time before praiseCount is read.
                                 val json = jsonObject.getString("resultMsg")
                                 val resultMsgObj = JSONObject(json)
                                 val retPraiseCount = resultMsgObj.getString("praiseCount")

                                 val textview = findViewById<TextView>(R.id.text_praise_count)
                                 textview.text = retPraiseCount

                                 //根据isPraise的不同，显示不同的图标
                                 if (this.isPraise == true) {
                                     val textview = findViewById<ImageView>(R.id.img_praise)
                                     textview.setImageResource(R.drawable.icon_praise_full)

                                     this.isPraise = false
                                 }
                                 else {
                                     val textview = findViewById<ImageView>(R.id.img_praise)
                                     textview.setImageResource(R.drawable.icon_praise)

                                     this.isPraise = true
                                 }

                                 //返回指定结果值，z这个非常重要吧，这样才能在列表中修改相应的点赞或者收藏
                                 this.setResult(RESULT_OK, this.intent)
                             }
                             else -> {
                                    // For any retVal other than "1", errMsg is read from the body
                                    // and passed to GlobalValues.handleErrMsg, prefixed with a
                                    // method name taken from the current thread's stack trace.
                                    val jsonErrMsg = String(response.data)
                                 val errMsg = Json(jsonErrMsg).obj().getString("errMsg")
                                 //判断是否需要处于登陆状态
                                 GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                             }
                         }


                    }
                }
            }

            catch (e:Exception) {
                e.message

            }
            finally {
            }
        }
    }

    fun tipUserIsNeedToReloginDialog() {
        // The dialog cannot be dismissed by back or outside taps, so the user must choose. OK
        // starts LoginByMobileActivity with request code USER_LOGIN; Cancel only closes it and
        // leaves pendingAction as it is.
        val builder = AlertDialog.Builder(this)
        builder.setMessage("用户请先登录")
        builder.setCancelable(false)
        builder.setPositiveButton("确定") { _, _ ->
            //用户需要先登陆
            var requestLoginMobile = Intent(this, LoginByMobileActivity::class.java)
            this.startActivityForResult(requestLoginMobile, GlobalValues.USER_LOGIN)
        }
        builder.setNegativeButton("取消"){ _, _ ->
            return@setNegativeButton
        }
        builder.show()
    }



    /**
     * Follows the same path as praise() but checks the status code itself: 200 is parsed, 404 and
     * -1 show fixed messages, and any other code shows the code with its response message.
     */
    private fun fav() {
      if (GlobalValues.userLoginToken.length == 0) {
          pendingAction = { this.fav() }
          tipUserIsNeedToReloginDialog()
      }
      else {
          try {

              val userLoginId = URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
              val userToken = URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
              val id = URLEncoder.encode(curPostId, "UTF-8")


              Fuel.post(GlobalValues.URL_PATH)
                      .body("operationCode=DashboardListFav&userId=" + userLoginId + "&userToken=" +
                              userToken + "&id="+id
                      )
                      .response { request, response, result ->

                          when(response.statusCode) {
                              200 -> {
                                  val jsonObject = JSONObject(String(response.data));
                                  val retVal = jsonObject.getString("retVal")
                                  when(retVal) {
                                      "1" -> {
                                          val json = jsonObject.getString("resultMsg")
                                          val resultMsgObj = JSONObject(json)
                                          // As in praise(), resultMsg is a nested JSON string;
                                          // favCount is read from it and shown as returned.
                                          val retFavCount = resultMsgObj.getString("favCount")

                                          val textview = findViewById<TextView>(R.id.text_fav_count)
                                          textview.text = retFavCount

                                          //根据isFav的不同，显示不同的图标
                                          if (this.isFav == true) {
                                              val textview = findViewById<ImageView>(R.id.img_fav)
                                              textview.setImageResource(R.drawable.icon_fav_full)
                                              this.isFav = false
                                          }
                                          else {
                                              val textview = findViewById<ImageView>(R.id.img_fav)
                                              textview.setImageResource(R.drawable.icon_fav)
                                              this.isFav = true
                                          }

                                          //返回指定结果值，z这个非常重要吧，这样才能在列表中修改相应的点赞或者收藏
                                          this.setResult(RESULT_OK, this.intent)
                                       }
                                      "2" -> {
                                          Toast.makeText(this, "retVal = 2", Toast.LENGTH_SHORT).show()
                                      }
                                      "3" -> {
                                          Toast.makeText(this, "retVal = 3", Toast.LENGTH_SHORT).show()
                                      }
                                      else -> {
                                          val jsonErrMsg = String(response.data)
                                          val errMsg = Json(jsonErrMsg).obj().getString("errMsg")
                                          Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show()
                                      }
                                  }

                              }

                              404  -> {
                                  Toast.makeText(this,
                                          "服务器出错", Toast.LENGTH_SHORT).show()
                                  return@response
                              }
                              -1  -> {
                                  Toast.makeText(this,
                                          "请检查手机网络", Toast.LENGTH_SHORT).show()
                                  return@response
                              }

                              else  -> {
                                  Toast.makeText(this,
                                          response.statusCode.toString()+"("+response.responseMessage+")",
                                          Toast.LENGTH_SHORT).show()
                              }
                          }

                      }
          }

        catch (e:Exception) {
            e.message

        }
        finally {
        }
      }
    }

    /**
     * The comment is read from the box at call time, so a replay after login sends whatever the
     * box holds then.
     */
    private fun sendComment() {

        if (GlobalValues.userLoginToken.length == 0) {
            pendingAction = { this.sendComment() }
            this.tipUserIsNeedToReloginDialog()
        }
        else {
            val editText = findViewById<EditText>(R.id.edit_comment)
            val commentInfo = editText.text.toString()


            Toast.makeText(this, commentInfo, Toast.LENGTH_SHORT).show()

            try {

                val userLoginId = URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                val userToken = URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                val id = URLEncoder.encode(curPostId, "UTF-8")
                // The comment is form-encoded too; spaces become "+", which form decoding turns
                // back into spaces.
                val encodeCommentInfo = URLEncoder.encode(commentInfo, "UTF-8")


                Fuel.post(GlobalValues.URL_PATH)
                    .body(
                        "operationCode=DashboardListItemSend&userId=" + userLoginId + "&userToken=" +
                                userToken + "&id=" + id + "&commentInfo=" + encodeCommentInfo
                    )
                    .response { request, response, result ->

                        when (response.statusCode) {
                            200 -> {
                                val jsonObject = JSONObject(String(response.data))
                                val retVal = jsonObject.getString("retVal")
                                when (retVal) {
                                    "1" -> {
                                        val json = jsonObject.getString("resultMsg")
                                        val resultMsgObj = JSONObject(json)
                                        val commentCount = resultMsgObj.getString("commentCount")

                                        val textview = findViewById<TextView>(R.id.text_comment_count)
                                        textview.text = commentCount


                                        //评论成功后，清空文本框
                                        val editText = findViewById<EditText>(R.id.edit_comment)
                                        // Clearing the box fires onTextChanged with length 0,
                                        // which disables and greys the send button again.
                                        editText.text = Editable.Factory.getInstance().newEditable("")
                                        //返回指定结果值，z这个非常重要吧，这样才能在列表中修改相应的点赞或者收藏
                                        this.setResult(RESULT_OK, this.intent)
                                    }
                                    // 用户登录信息过期，需要重新登录
                                    "2" -> {
                                        val jsonErrMsg = String(response.data)
                                        val errMsg = Json(jsonErrMsg).obj().getString("errMsg")

                                        //如果是需要用户登录的错误码
                                        if (errMsg == this.getString(R.string.user_login_expired)) {
                                            GlobalValues.userLoginToken = ""
                                            this.tipUserIsNeedToReloginDialog()
                                        }
                                    }
                                    else -> {
                                        val jsonErrMsg = String(response.data)
                                        val errMsg = Json(jsonErrMsg).obj().getString("errMsg")
                                        // Other retVal values are shown together with the server's
                                        // errMsg, as "retVal:errMsg".
                                        Toast.makeText(this, retVal + ":"+errMsg, Toast.LENGTH_SHORT).show()
                                    }
                                }

                            }

                            404 -> {
                                Toast.makeText(
                                    this,
                                    "服务器出错", Toast.LENGTH_SHORT
                                ).show()
                                return@response
                            }
                            -1 -> {
                                Toast.makeText(
                                    this,
                                    "请检查手机网络", Toast.LENGTH_SHORT
                                ).show()
                                return@response
                            }

                            else -> {
                                Toast.makeText(
                                    this,
                                    response.statusCode.toString() + "(" + response.responseMessage + ")",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                    }
            }

            catch (e: Exception) {
                e.message

            } finally {
            }
        }
    }

    private fun commentCount() {

    }

    private fun visitCount() {

    }

    /**
     * Only USER_LOGIN results are handled: on RESULT_OK the parked action runs once and is then
     * cleared, and any other result code leaves it in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            GlobalValues.USER_LOGIN -> {
                if(resultCode == RESULT_OK) {
                    this.pendingAction?.invoke()
                    this.pendingAction = null
                }
                else {
                    //如果login在成功后没有返回OK结果，则说明用户没有登录成功
                    return
                }

            }
        }
    }

     override fun onCreate(savedInstanceState: Bundle?) {
         // The layout must be set before initData and initViewAndEvent, because both look up views
         // by id.
         setContentView(R.layout.activity_dashboard_item_detail)
         super.onCreate(savedInstanceState)
         this.initData()
         this.initViewAndEvent()

     }


    override fun onClick(v: View) {
        // super.onClick runs first so ToolBarActivity's own click handling still applies; ids not
        // listed below are ignored here.
        super.onClick(v)

        when(v.id) {
            R.id.img_praise ->  this.praise()
            R.id.img_fav ->  this.fav()
            R.id.tv_send -> this.sendComment()


        }
    }

}
