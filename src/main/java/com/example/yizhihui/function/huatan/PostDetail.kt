/*
 * Shows one forum post in full and lets the viewer act on it. The post's fields arrive as Intent
 * extras, up to nine image ids are laid out in a three-column grid, and the user can follow the
 * author, praise the post, send or delete comments, and page through comments or praises. Each
 * server call is a form-encoded Fuel POST to GlobalValues.URL_PATH carrying an operationCode with
 * the login id and token, and each JSON reply uses retVal "1" for success with the payload in
 * resultMsg. Both tabs share one static list, RecyclerView and adapter, switched by mCurType, with
 * mLastPostID as the paging cursor. Results reach other screens as Handler messages: what=1 asks
 * the forum tabs to refresh, and what=2 carries the updated post back to the screen it came from.
 */
package com.example.yizhihui.function.huatan

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.example.yizhihui.function.main.HuawenFragment
import com.example.yizhihui.function.main.HuaxiuFragment
import com.example.yizhihui.function.main.RecommendFragment
import com.example.yizhihui.function.main.TopicFragment
import com.example.yizhihui.function.profile.ProfileDynamic
import com.example.yizhihui.function.profile.ProfileFansDetailActivity
import com.example.yizhihui.function.profile.ProfileQuestion
import com.example.yizhihui.utils.KeyboardChangeListener
import com.example.yizhihui.utils.RoundImageView
import com.example.yizhihui.utils.ToastShow
import com.example.yizhihui.utils.Util
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.tld.company.util.SystemTools
import io.github.rockerhieu.emojicon.EmojiconEditText
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Every view registered with setOnClickListener(this) goes through the single when in onClick, and
 * after dispatching, onClick also calls the ToolBarActivity version.
 */
class PostDetail : ToolBarActivity() {
    /**
     * These fields live in the companion so the nested, non-inner KotlinRecycleAdapter can read
     * mCurType, and so delAItemOfCommentList can reach mRecyclerView. Their values are shared by
     * every PostDetail instance and outlive any one of them.
     */
    companion object {
        /**
         * Assigned in initViewAndEvent. Sending to it before that point throws Kotlin's
         * uninitialized lateinit exception, so delAItemOfCommentList depends on onCreate having
         * completed.
         */
        lateinit var mPostDetailMsgHandler: Handler
        /**
         * Stays null until the first list reply reaches initView. Until then the ?. calls in
         * initView's load-more branch and in the delete path do nothing.
         */
        private var mRecyclerView: RecyclerView? = null
        /**
         * Set from the "post_id" extra and sent as postId or id in every request this screen
         * makes.
         */
        private var postID: String = ""
        /**
         * Must hold a decimal integer, because delAItemOfCommentList parses it with toInt(10) and
         * writes it back one lower, for example "12" becomes "11".
         */
        private var commentCount: String = "0"
        /**
         * Selects which list request load-more sends, which row layout the adapter inflates, and
         * how bound fields are shown. postBtnComment sets it to 1 and postBtnPraise sets it to 2.
         */
        private var mCurType: Int = 1   //1代表评论，2代表点赞
        //评论或点赞用户的集合，每项为以+连接的字符串
        private var list: ArrayList<String>? = ArrayList()
        /**
         * Collects one load-more page while mIsPullUpLoadMore is true. initView then appends it to
         * list, and onLoadMore clears it before the next request.
         */
        private var listLoadmore: ArrayList<String>? = ArrayList()
    }
    private val TAG = "PostDetail"
    //看当前这条帖子是哪个tab过来的
    private var curForumType: Int = 0
    private val curTabType = 3
    private var postTitle:String = ""

    private var postUserId: String = ""
    private var postUserName: String = ""
    private var postUserIcon:String = ""

    /**
     * Both flags start true and are overwritten only by the "user_is_focus" and "user_is_praise"
     * extras. After that they flip only when the server answers retVal "1".
     */
    private var bFocused: Boolean = true
    private var bPraised: Boolean = true
    /**
     * The counts are kept as the server's strings and written back into the intent by
     * handleCloseActivity.
     */
    private var forwardCount: String = "0"
    private var praiseCount: String = "0"

    /**
     * True from onLoadMore until the reply is handled. While set, parsed rows go to listLoadmore
     * and initView appends them instead of building a new adapter. It is cleared on an HTTP error
     * or in initView.
     */
    private var mIsPullUpLoadMore = false
    /**
     * Holds the URLs passed to the image viewer, with no width or height query added, in the same
     * order as the ids in the "post_image" extra.
     */
    private var imageUrlList: ArrayList<String>? = ArrayList()
    /**
     * Refreshed in every onResume. makeXYValue turns these into per-image screen points.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    /**
     * Read from the "post_position" extra (default 0) and returned unchanged on close, so the
     * sending screen can locate the post's row.
     */
    private var postPosition: Int = 0
    /**
     * Maps image index to an {x, y} pair. It is rebuilt before each viewer launch and passed
     * through the Intent as a Serializable HashMap.
     */
    private var xyMap = HashMap<Int, FloatArray>()

    /**
     * Required extras are "post_id", "post_forward_count", "post_title", "post_comment_count" and
     * "post_praise_count". Each is assigned to a non-null String property, so a missing one fails
     * Kotlin's null check at its assignment. The other string extras are optional.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the content view already exists while the
        // base class's onCreate runs.
        setContentView(R.layout.activity_post_detail)
        super.onCreate(savedInstanceState)

        postID = intent.getStringExtra("post_id")
        postPosition = intent.getIntExtra("post_position", 0);
        forwardCount = intent.getStringExtra("post_forward_count")
        curForumType = intent.getIntExtra("post_cur_forum_type", 0)

        postTitle = intent.getStringExtra("post_title")
        postTitle?.let {setTitle(postTitle)}

        val postText = intent.getStringExtra("post_text")
        if (postText != null) {
            val postTextView : TextView = findViewById(R.id.tv_post_text)
            // Post text is passed through GlobalValues.unicode2String before display. The adapter
            // applies the same call to comment content.
            postTextView.text = GlobalValues.unicode2String(postText)
        }

        // Both helpers parse the same bracketed, comma-separated id string. The first fills the
        // thumbnail grid and the second builds the URLs the viewer uses.
        val postImage = intent.getStringExtra("post_image")
        if (postImage != null) {
            prasePostImageId(postImage)
            makePostImageUrlList(postImage)
        }

        commentCount = intent.getStringExtra("post_comment_count")
        commentCount?.let{
            val comment : TextView = findViewById(R.id.tv_comment_count)
            comment.text = commentCount
        }

        praiseCount = intent.getStringExtra("post_praise_count")
        praiseCount?.let{
            val praise : TextView = findViewById(R.id.tv_praise_count)
            praise.text = praiseCount
        }

        intent.getStringExtra("user_id")?.let{ postUserId = it }

        intent.getStringExtra("user_icon")?.let {
            // An ObjectKey built from the current time gives each load a new cache key, so Glide
            // does not reuse an avatar it cached on an earlier load.
            val options = RequestOptions().placeholder(R.drawable.phone_person).signature(ObjectKey(System.currentTimeMillis()))
            // The image id goes straight after URL_GET_PATH, followed by "&width=100&height=100"
            // for a 100x100 thumbnail.
            Glide.with(this).load(GlobalValues.URL_GET_PATH+it+"&width=100&height=100")
                    .apply(options).into(findViewById<RoundImageView>(R.id.iv_user_head_image))
            postUserIcon = it
        }

        intent.getStringExtra("user_name")?.let {
            val userName : TextView = findViewById(R.id.tv_user_name)
            userName.text = it
            postUserName = it
        }

        val showTime = intent.getStringExtra("post_time")
        showTime?.let{
            val view : TextView = findViewById(R.id.tv_show_time)
            view.text = showTime
        }

        // Only "1" counts as praised; any other value, such as "0", means not praised. If the
        // extra is absent, the default true stays. checkIsPraised then sets the matching icon.
        intent.getStringExtra("user_is_praise")?.let { bPraised = (it == "1") }
        checkIsPraised()

        val isFocused = intent.getStringExtra("user_is_focus")
        isFocused?.let {
            bFocused = (it == "1")
        }
        // When the author is the logged-in user, the follow button is hidden. INVISIBLE keeps its
        // space in the layout. Otherwise the button is styled from bFocused.
        if (postUserId == GlobalValues.userLoginId) {
            val btnFocused: Button = findViewById(R.id.btn_focused)
            btnFocused.visibility = View.INVISIBLE
        } else {
            checkIsFocused()
        }

        // The order matters: listeners, the load-more hook and mPostDetailMsgHandler are set up
        // before initData sends the first comment request, whose reply ends in initView.
        initViewAndEvent()//默认显示评论列表
        initData()
    }

    /**
     * Drops the first and last characters and splits the rest on commas. For example "[12,34]"
     * gives "12,34", then ["12","34"], then two URLs. Input of two characters or fewer, such as
     * "[]", returns early and leaves imageUrlList unchanged.
     */
    private fun makePostImageUrlList(imageStr:String) {
        if (imageStr.length <= 2) {
            return
        }
        val imageIdList_1 = imageStr.substring(1, imageStr.length - 1)
        val imageIdList_2 = imageIdList_1.split(",")  //eg:["123","456",]
        // Cleared before refilling, so the list only ever holds the URLs from the latest string
        // parsed.
        imageUrlList?.clear()
        for (indexImage in imageIdList_2.indices) {
            imageUrlList?.add(GlobalValues.URL_GET_PATH + imageIdList_2[indexImage])
        }
    }

    /**
     * Uses the same parsing as makePostImageUrlList, then picks a layout by id count. Rows
     * line_three_pic_1, _2 and _3 hold cells 11-13, 21-23 and 31-33. Cells that are not needed in
     * a visible row are set INVISIBLE so the columns stay aligned. Each thumbnail loads at
     * 300x300.
     */
    private fun prasePostImageId(imageStr:String) {
        if (imageStr.length <= 2) {
            return
        }
        val imageIdList_1 = imageStr.substring(1, imageStr.length - 1)
        val imageIdList_2 = imageIdList_1.split(",")  //eg:["123","456",]

        // A count from 1 to 9 selects one of the cases below. Any larger count falls to the empty
        // else, so no row is made visible and no thumbnail loads.
        when (imageIdList_2.size) {
            1 -> {
                val idTip1 : LinearLayout = findViewById(R.id.line_three_pic_1)
                idTip1.visibility = View.VISIBLE
                val idImage11 : RoundImageView = findViewById(R.id.iv_id11)
                idImage11.visibility = View.VISIBLE
                val idImage12 : RoundImageView = findViewById(R.id.iv_id12)
                idImage12.visibility = View.INVISIBLE
                val idImage13 : RoundImageView = findViewById(R.id.iv_id13)
                idImage13.visibility = View.INVISIBLE
                //显示第一张图片
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[0] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
            }
            // Two images fill the first two cells of row one, and the third cell is held blank.
            2 ->{
                val idTip1 : LinearLayout = findViewById(R.id.line_three_pic_1)
                idTip1.visibility = View.VISIBLE
                val idImage11 : RoundImageView = findViewById(R.id.iv_id11)
                idImage11.visibility = View.VISIBLE
                val idImage12 : RoundImageView = findViewById(R.id.iv_id12)
                idImage12.visibility = View.VISIBLE
                val idImage13 : RoundImageView = findViewById(R.id.iv_id13)
                idImage13.visibility = View.INVISIBLE
                //显示前两张图片
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[0] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[1] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
            }
            // Three images fill row one completely. Rows two and three are left as the layout
            // defines them.
            3 -> {
                val idTip1 : LinearLayout = findViewById(R.id.line_three_pic_1)
                idTip1.visibility = View.VISIBLE
                val idImage11 : RoundImageView = findViewById(R.id.iv_id11)
                idImage11.visibility = View.VISIBLE
                val idImage12 : RoundImageView = findViewById(R.id.iv_id12)
                idImage12.visibility = View.VISIBLE
                val idImage13 : RoundImageView = findViewById(R.id.iv_id13)
                idImage13.visibility = View.VISIBLE
                //显示前三张图片
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[0] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[1] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[2] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
            }
            // Four images are laid out two by two. The third and fourth ids go into iv_id21 and
            // iv_id22, not iv_id13. This is why doPictureShow shifts clicked indices 3 and 4 down
            // by one.
            4 -> {
                val idTip1 : LinearLayout = findViewById(R.id.line_three_pic_1)
                idTip1.visibility = View.VISIBLE
                val idTip2 : LinearLayout = findViewById(R.id.line_three_pic_2)
                idTip2.visibility = View.VISIBLE
                val idImage11 : RoundImageView = findViewById(R.id.iv_id11)
                idImage11.visibility = View.VISIBLE
                val idImage12 : RoundImageView = findViewById(R.id.iv_id12)
                idImage12.visibility = View.VISIBLE
                val idImage13 : RoundImageView = findViewById(R.id.iv_id13)
                idImage13.visibility = View.INVISIBLE
                val idImage21 : RoundImageView = findViewById(R.id.iv_id21)
                idImage21.visibility = View.VISIBLE
                val idImage22 : RoundImageView = findViewById(R.id.iv_id22)
                idImage22.visibility = View.VISIBLE
                val idImage23 : RoundImageView = findViewById(R.id.iv_id23)
                idImage23.visibility = View.INVISIBLE
                //显示前四张图片
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[0] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[1] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[2] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[3] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
            }
            // Five images fill row one, then the first two cells of row two, leaving iv_id23
            // blank.
            5 -> {
                val idTip1 : LinearLayout = findViewById(R.id.line_three_pic_1)
                idTip1.visibility = View.VISIBLE
                val idTip2 : LinearLayout = findViewById(R.id.line_three_pic_2)
                idTip2.visibility = View.VISIBLE
                val idImage11 : RoundImageView = findViewById(R.id.iv_id11)
                idImage11.visibility = View.VISIBLE
                val idImage12 : RoundImageView = findViewById(R.id.iv_id12)
                idImage12.visibility = View.VISIBLE
                val idImage13 : RoundImageView = findViewById(R.id.iv_id13)
                idImage13.visibility = View.VISIBLE
                val idImage21 : RoundImageView = findViewById(R.id.iv_id21)
                idImage21.visibility = View.VISIBLE
                val idImage22 : RoundImageView = findViewById(R.id.iv_id22)
                idImage22.visibility = View.VISIBLE
                val idImage23 : RoundImageView = findViewById(R.id.iv_id23)
                idImage23.visibility = View.INVISIBLE
                //显示前5张图片
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[0] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[1] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[2] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[3] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[4] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
            }
            // Six images fill rows one and two exactly, in row-major order.
            6 -> {
                val idTip1 : LinearLayout = findViewById(R.id.line_three_pic_1)
                idTip1.visibility = View.VISIBLE
                val idTip2 : LinearLayout = findViewById(R.id.line_three_pic_2)
                idTip2.visibility = View.VISIBLE
                val idImage11 : RoundImageView = findViewById(R.id.iv_id11)
                idImage11.visibility = View.VISIBLE
                val idImage12 : RoundImageView = findViewById(R.id.iv_id12)
                idImage12.visibility = View.VISIBLE
                val idImage13 : RoundImageView = findViewById(R.id.iv_id13)
                idImage13.visibility = View.VISIBLE
                val idImage21 : RoundImageView = findViewById(R.id.iv_id21)
                idImage21.visibility = View.VISIBLE
                val idImage22 : RoundImageView = findViewById(R.id.iv_id22)
                idImage22.visibility = View.VISIBLE
                val idImage23 : RoundImageView = findViewById(R.id.iv_id23)
                idImage23.visibility = View.VISIBLE
                //显示全部6张图片
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[0] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[1] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[2] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[3] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[4] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[5] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id23))
            }
            // Seven images fill rows one and two, then only the first cell of row three. iv_id32
            // and iv_id33 are held blank.
            7 -> {
                val idTip1 : LinearLayout = findViewById(R.id.line_three_pic_1)
                idTip1.visibility = View.VISIBLE
                val idTip2 : LinearLayout = findViewById(R.id.line_three_pic_2)
                idTip2.visibility = View.VISIBLE
                val idTip3 : LinearLayout = findViewById(R.id.line_three_pic_3)
                idTip3.visibility = View.VISIBLE
                val idImage11 : RoundImageView = findViewById(R.id.iv_id11)
                idImage11.visibility = View.VISIBLE
                val idImage12 : RoundImageView = findViewById(R.id.iv_id12)
                idImage12.visibility = View.VISIBLE
                val idImage13 : RoundImageView = findViewById(R.id.iv_id13)
                idImage13.visibility = View.VISIBLE
                val idImage21 : RoundImageView = findViewById(R.id.iv_id21)
                idImage21.visibility = View.VISIBLE
                val idImage22 : RoundImageView = findViewById(R.id.iv_id22)
                idImage22.visibility = View.VISIBLE
                val idImage23 : RoundImageView = findViewById(R.id.iv_id23)
                idImage23.visibility = View.VISIBLE

                val idImage31 : RoundImageView = findViewById(R.id.iv_id31)
                idImage31.visibility = View.VISIBLE
                val idImage32 : RoundImageView = findViewById(R.id.iv_id32)
                idImage32.visibility = View.INVISIBLE
                val idImage33 : RoundImageView = findViewById(R.id.iv_id33)
                idImage33.visibility = View.INVISIBLE

                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[0] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[1] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[2] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[3] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[4] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[5] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id23))

                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[6] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id31))
            }
            // Eight images leave only the last cell of row three, iv_id33, blank.
            8 -> {
                val idTip1 : LinearLayout = findViewById(R.id.line_three_pic_1)
                idTip1.visibility = View.VISIBLE
                val idTip2 : LinearLayout = findViewById(R.id.line_three_pic_2)
                idTip2.visibility = View.VISIBLE
                val idTip3 : LinearLayout = findViewById(R.id.line_three_pic_3)
                idTip3.visibility = View.VISIBLE
                val idImage11 : RoundImageView = findViewById(R.id.iv_id11)
                idImage11.visibility = View.VISIBLE
                val idImage12 : RoundImageView = findViewById(R.id.iv_id12)
                idImage12.visibility = View.VISIBLE
                val idImage13 : RoundImageView = findViewById(R.id.iv_id13)
                idImage13.visibility = View.VISIBLE
                val idImage21 : RoundImageView = findViewById(R.id.iv_id21)
                idImage21.visibility = View.VISIBLE
                val idImage22 : RoundImageView = findViewById(R.id.iv_id22)
                idImage22.visibility = View.VISIBLE
                val idImage23 : RoundImageView = findViewById(R.id.iv_id23)
                idImage23.visibility = View.VISIBLE
                val idImage31 : RoundImageView = findViewById(R.id.iv_id31)
                idImage31.visibility = View.VISIBLE
                val idImage32 : RoundImageView = findViewById(R.id.iv_id32)
                idImage32.visibility = View.VISIBLE
                val idImage33 : RoundImageView = findViewById(R.id.iv_id33)
                idImage33.visibility = View.INVISIBLE

                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[0] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[1] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[2] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[3] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[4] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[5] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id23))

                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[6] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id31))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[7] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id32))
            }
            // Nine images fill the whole 3x3 grid. Id k goes to the cell whose onClick index is k.
            9 -> {
                val idTip1 : LinearLayout = findViewById(R.id.line_three_pic_1)
                idTip1.visibility = View.VISIBLE
                val idTip2 : LinearLayout = findViewById(R.id.line_three_pic_2)
                idTip2.visibility = View.VISIBLE
                val idTip3 : LinearLayout = findViewById(R.id.line_three_pic_3)
                idTip3.visibility = View.VISIBLE
                val idImage11 : RoundImageView = findViewById(R.id.iv_id11)
                idImage11.visibility = View.VISIBLE
                val idImage12 : RoundImageView = findViewById(R.id.iv_id12)
                idImage12.visibility = View.VISIBLE
                val idImage13 : RoundImageView = findViewById(R.id.iv_id13)
                idImage13.visibility = View.VISIBLE
                val idImage21 : RoundImageView = findViewById(R.id.iv_id21)
                idImage21.visibility = View.VISIBLE
                val idImage22 : RoundImageView = findViewById(R.id.iv_id22)
                idImage22.visibility = View.VISIBLE
                val idImage23 : RoundImageView = findViewById(R.id.iv_id23)
                idImage23.visibility = View.VISIBLE
                val idImage31 : RoundImageView = findViewById(R.id.iv_id31)
                idImage31.visibility = View.VISIBLE
                val idImage32 : RoundImageView = findViewById(R.id.iv_id32)
                idImage32.visibility = View.VISIBLE
                val idImage33 : RoundImageView = findViewById(R.id.iv_id33)
                idImage33.visibility = View.VISIBLE
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[0] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[1] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[2] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[3] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[4] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[5] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id23))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[6] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id31))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[7] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id32))
                Glide.with(this).load(GlobalValues.URL_GET_PATH + imageIdList_2[8] + "&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id33))
            }
            else -> {
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action){
            MotionEvent.ACTION_DOWN ->{
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Sends clicks on all nine grid cells, the author header, the follow button, both tab labels
     * and counts, the comment field and the bottom action icons to onClick.
     */
    private fun initViewAndEvent() {
        findViewById<RoundImageView>(R.id.iv_id11).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id12).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id13).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id21).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id22).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id23).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id31).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id32).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id33).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_user_name).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_user_head_image).setOnClickListener(this)
        findViewById<Button>(R.id.btn_focused).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_comment).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_comment_count).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_praise).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_praise_count).setOnClickListener(this)
        findViewById<EmojiconEditText>(R.id.et_post_detail_comment).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_post_detail_praise).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_post_detail_forward).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_post_detail_send_comment).setOnClickListener(this)

        val idImage11 : RoundImageView = findViewById(R.id.iv_id11)
        idImage11.setOnClickListener(this)
        // After each edit the send label turns blue, and then grey again if the field is now
        // empty. Clearing the field in sendCommentToServer also passes through here and turns it
        // grey.
        findViewById<EmojiconEditText>(R.id.et_post_detail_comment).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //有文字时发送按钮为蓝色，为空时变灰
                findViewById<TextView>(R.id.tv_post_detail_send_comment).setTextColor(Color.BLUE)
                if(s.isEmpty()){
                    findViewById<TextView>(R.id.tv_post_detail_send_comment).setTextColor(Color.LTGRAY)
                }
            }
        })
        // When the keyboard closes and the field is empty, hideBtnSend brings back the praise and
        // forward bar. If text remains, the send bar stays so the user can still send it.
        KeyboardChangeListener(this).setKeyBoardListener(object : KeyboardChangeListener.KeyBoardListener {
            override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
                if (!isShow) {//键盘关闭
                    val emojiconEditText : EmojiconEditText = findViewById(R.id.et_post_detail_comment)
                    if (emojiconEditText.text!!.length == 0) {
                        hideBtnSend()
                    }
                }
            }
        })

        // Pull-to-refresh is turned off, so this layout only supports pulling up at the bottom to
        // load more.
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).setRefreshFooter(ClassicsFooter(this))
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).setOnLoadMoreListener(object : OnLoadMoreListener{
            // Requests the next page of whichever tab mCurType says is showing. The cursor is
            // mLastPostID, the id of the last row parsed from any earlier reply. If a reply has no
            // rows, the cursor keeps its previous value.
            override fun onLoadMore(it: RefreshLayout) {
                listLoadmore?.clear()
                mIsPullUpLoadMore = true
                if(mCurType == 1){//评论
                    getCommentList(mLastPostID)
                } else {
                    getPraiseList(mLastPostID)
                }
            }
        })

        // A Handler built with no Looper argument binds to the Looper of the thread that creates
        // it, here the one running onCreate. Only what=1 is handled, and it carries the new
        // comment count in arg1.
        mPostDetailMsgHandler = object :Handler(){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if(msg.what == 1) {
                    Log.i(TAG,"$TAG update UI")
                    updateCommentCountAfterDelCommemt(msg)
                }
            }
        }

    }

    /**
     * Only assigned in showSelectDialog. hideSelectDialog reads it, so the forward handlers need
     * showSelectDialog to have run first, or the lateinit access throws.
     */
    private lateinit var bottomDialog: Dialog
    /**
     * A negative arg1 is ignored. Otherwise the count label shows it, for example arg1 = 11 shows
     * "11".
     */
    private fun updateCommentCountAfterDelCommemt(msg:Message){
        if(msg.arg1<0) return
        val commentCount : TextView = findViewById(R.id.tv_comment_count)
        commentCount.text = msg.arg1.toString()
    }

    /**
     * Styles the comment tab as selected and shows its underline. It then calls postBtnComment,
     * which repeats that styling, sets mCurType to 1 and asks for the first page with lastId "0".
     */
    private fun initData():Unit {
        findViewById<TextView>(R.id.tv_comment).setTextColor(getResources().getColor(R.color.huaJiang))
        findViewById<TextView>(R.id.tv_comment).setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        findViewById<TextView>(R.id.tv_praise).setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        findViewById<TextView>(R.id.tv_praise).setTextColor(resources.getColor(R.color.black)  )
        val lineComment : LinearLayout = findViewById(R.id.line_comment)
        lineComment.visibility = View.VISIBLE
        val linePraise : LinearLayout = findViewById(R.id.line_praise)
        linePraise.visibility = View.INVISIBLE
        postBtnComment()
    }

    /**
     * Opens the profile screen with the author's name and icon and an empty signature.
     */
    private  fun userInfoActivity() {
        val intent = Intent(this, ProfileFansDetailActivity::class.java)
        intent.putExtra("user_name", postUserName)
        intent.putExtra("user_icon", postUserIcon)
        intent.putExtra("user_signature", "")
        startActivity(intent)
    }
    private  fun checkIsPraised() {
        if (bPraised) {
            findViewById<ImageView>(R.id.iv_post_detail_praise).setImageResource(R.drawable.ic_praise_red3)
        } else {
            findViewById<ImageView>(R.id.iv_post_detail_praise).setImageResource(R.drawable.ic_praise_white3)
        }
    }

    /**
     * Shows the "followed" style when bFocused is true, or the "+follow" style otherwise. It only
     * repaints and never contacts the server.
     */
    private fun checkIsFocused(): Unit {
        if (bFocused) {
            findViewById<Button>(R.id.btn_focused).setText("已关注")
            findViewById<Button>(R.id.btn_focused).setTextColor (getResources().getColor(R.color.black))
            findViewById<Button>(R.id.btn_focused).setBackground(resources.getDrawable(R.drawable.btnview_shape_cancel_focus))
        } else {
            findViewById<Button>(R.id.btn_focused).setText("+关注")
            findViewById<Button>(R.id.btn_focused).setTextColor (getResources().getColor(R.color.white))
            findViewById<Button>(R.id.btn_focused).setBackground(resources.getDrawable(R.drawable.btnview_shape_focus))
        }
    }

    /**
     * The operation follows the current state: if not yet following, it sends SetFocusUser, and if
     * already following, CancelFocusUser. The request carries the author's id, name and icon. On
     * retVal "1" the flag flips, the button repaints, and the forum tabs are asked to reload.
     */
    private fun goToFocusUser():Unit {
        val operationCode : String
        if (!bFocused) {
            operationCode = "SetFocusUser"
        } else {
            operationCode = "CancelFocusUser"
        }
        // The try only covers building and starting the request. The response lambda runs later,
        // outside it, so a JSON error inside the lambda is not caught here.
        try {
            Fuel.post(GlobalValues.URL_PATH).body("operationCode=$operationCode&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                    "&id=" + URLEncoder.encode(postUserId, "UTF-8") +
                    "&name=" + URLEncoder.encode(postUserName, "UTF-8") +
                    "&bitmap=" + URLEncoder.encode(postUserIcon, "UTF-8"))
                    .response { _,response,result ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, this@PostDetail)
                            return@response;
                        }
                        val retVal: String  //"1"为成功
                        val errMsg: String?
                        val param: Json = Json(response.data.toString(Charsets.UTF_8))
                        val jObj: JSONObject = param.obj()
                        retVal = jObj.getString("retVal")
                        when (retVal) {
                            "1" -> {
                                bFocused = !bFocused
                                checkIsFocused()//更新关注按钮
                                updateHuatanTab()
                            }
                            else -> {
                                errMsg = jObj.getString("errMsg")
                                // The error text sent to GlobalValues.handleErrMsg starts with the
                                // method name found at index 2 of the current thread's stack
                                // trace.
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                            }
                        }
                    }

        } catch (e: Exception) {
            e.message
        } finally {
        }
    }

    /**
     * Each handler gets its own Message, because Android does not allow one Message instance to be
     * queued twice. Handlers that are still null are skipped by ?., and any exception is logged
     * under "ErrMsg".
     */
    private  fun updateHuatanTab():Unit{
        try{
            val msgRecommend = Message()
            msgRecommend.what = 1
            RecommendFragment.mRecommendMsgHandler?.sendMessage(msgRecommend)
            val msgTopic = Message()
            msgTopic.what = 1
            TopicFragment.mTopicMsgHandler?.sendMessage(msgTopic)
            val msgHuaxiu = Message()
            msgHuaxiu.what = 1
            HuaxiuFragment.mHuaxiuMsgHandler?.sendMessage(msgHuaxiu)
            val msgHuawen = Message()
            msgHuawen.what = 1
            HuawenFragment.mHuawenMsgHandler?.sendMessage(msgHuawen)
        }catch (e:Exception){
            Log.e("ErrMsg",e.message)
        }
    }

    /**
     * If no user is logged in, the login prompt is shown instead of sending a follow request.
     */
    private  fun userFocusedActivity() {
        if (!GlobalValues.bHasLogined) {
            tipUserIsNeedToReloginDialog()
        } else {
            goToFocusUser()
        }
    }

    /**
     * This cursor is shared by comment and praise paging. Each parsed row overwrites it, so after
     * a reply it holds the last row's id.
     */
    private var mLastPostID:String = "0"

    /**
     * Fetches one page of comments. lastId "0" asks for the first page, and onLoadMore passes
     * mLastPostID for the next. Rows go into list or listLoadmore depending on mIsPullUpLoadMore,
     * and initView then shows them.
     */
    private  fun getCommentList(itemLastId:String) {
        try {
            Fuel.post(GlobalValues.URL_PATH).body("operationCode=GetPostCommentList&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                    "&postId=" + URLEncoder.encode(postID, "UTF-8") +
                    "&lastId=" + URLEncoder.encode(itemLastId, "UTF-8"))
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        //当http错误时，底部更新失败
                        if (mIsPullUpLoadMore) {
                            mIsPullUpLoadMore = false;
                            findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).finishLoadMore(false);
                        }
                        GlobalValues.showResponseMsg(response, this@PostDetail)
                        return@response
                    }

                    val retVal: String  //"1"为成功
                    val errMsg: String?
                    val param: Json = Json(response.data.toString(Charsets.UTF_8))
                    val jObj: JSONObject = param.obj()
                    retVal = jObj.getString("retVal")
                    when (retVal) {
                        "1" -> {
                            val retMsg = jObj.getString("resultMsg")
                            // resultMsg is itself a JSON array string. fastjson parses it, and
                            // each element is then parsed again as an org.json JSONObject through
                            // its toString.
                            val array = JSON.parseArray(retMsg)
                            if (array.size >= 0) {
                                var index = 0
                                while (index < array.size) {
                                    val insideObject = JSONObject(array[index].toString())
                                    val name = insideObject.getString("name")
                                    val icon = insideObject.getString("icon")
                                    val content = insideObject.getString("content")
                                    // Content goes through GlobalValues.htmlToString before it is
                                    // stored. The adapter then applies unicode2String to this
                                    // stored value when it binds the row.
                                    val handledContent = GlobalValues.htmlToString(content)
                                    val id = insideObject.getString("id")
                                    mLastPostID = id
                                    val createTime = insideObject.getString("createtime")
                                    val userId = insideObject.getString("user_id")
                                    //评论用户头像+评论用户名name+评论内容comment+评论的id+创建时间+user_id
                                    val user = icon + "\u0001" + name + "\u0001" + handledContent + "\u0001" + id + "\u0001" + createTime  + "\u0001" + userId
                                    if( mIsPullUpLoadMore){
                                        listLoadmore!!.add(user);
                                    }else {
                                        list!!.add(user);
                                    }
                                    index++
                                }
                                // Called even when the page is empty. During load-more this still
                                // finishes the footer and clears the flag.
                                initView()
                            }
                        }
                        else -> {
                            errMsg = jObj.getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        } finally {
        }
    }

    /**
     * Switches to the comment tab. mCurType is set before the reply arrives so the adapter created
     * in initView inflates comment rows. The shared list is cleared in place, then the first page
     * is requested.
     */
    private  fun postBtnComment() {
        findViewById<TextView>(R.id.tv_comment).setTextColor(getResources().getColor(R.color.huaJiang))
        findViewById<TextView>(R.id.tv_comment).setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        findViewById<TextView>(R.id.tv_praise).setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        findViewById<TextView>(R.id.tv_praise).setTextColor(resources.getColor(R.color.black)  )
        findViewById<LinearLayout>(R.id.line_comment).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_praise).visibility = View.INVISIBLE
        mCurType = 1
        list?.clear()
        getCommentList("0")
    }

    /**
     * Works like getCommentList but uses GetPostPraiseList, and each row holds icon, name,
     * signature and id.
     */
    private  fun getPraiseList(lastId:String) {
        try {
            Fuel.post(GlobalValues.URL_PATH).body("operationCode=GetPostPraiseList&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                    "&postId=" + URLEncoder.encode(postID, "UTF-8") +
                    "&lastId=" + URLEncoder.encode(lastId, "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            //当http错误时，底部更新失败
                            if (mIsPullUpLoadMore) {
                                mIsPullUpLoadMore = false;
                                findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).finishLoadMore(false);
                            }
                            GlobalValues.showResponseMsg(response, this@PostDetail)
                            return@response
                        }

                        val retVal: String  //"1"为成功
                        val errMsg: String?
                        val param: Json = Json(response.data.toString(Charsets.UTF_8))
                        val jObj: JSONObject = param.obj()
                        retVal = jObj.getString("retVal")
                        when (retVal) {
                            "1" -> {
                                val resultMsg = jObj.getString("resultMsg")
                                val array = JSON.parseArray(resultMsg)
                                if (array.size >= 0) {
                                    var index = 0
                                    while (index < array.size) {
                                        val insideObject = JSONObject(array[index].toString())
                                        val name = insideObject.getString("name")
                                        val icon = insideObject.getString("icon")
                                        val signature = insideObject.getString("signature")
                                        val id = insideObject.getString("id")
                                        // The praise row's id becomes the same mLastPostID cursor
                                        // that comment paging uses.
                                        mLastPostID = id;
                                        //点赞用户头像+点赞用户名name+点赞用户个性签名sign+用户id
                                        val user = icon + "\u0001" + name + "\u0001" + signature + "\u0001" + id
                                        if( mIsPullUpLoadMore){
                                            listLoadmore!!.add(user);
                                        }else {
                                            list!!.add(user);
                                        }
                                        index++
                                    }
                                    initView()
                                }

                            }
                            else -> {
                                errMsg = jObj.getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                            }
                        }
                    }

        } catch (e: Exception) {
            e.message
        } finally {
        }
    }

    /**
     * Mirror of postBtnComment for the praise tab: mCurType is set to 2, the list is cleared and
     * the first praise page is requested.
     */
    private  fun postBtnPraise() {
        findViewById<TextView>(R.id.tv_praise).setTextColor(getResources().getColor(R.color.huaJiang))
        findViewById<TextView>(R.id.tv_praise).setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        findViewById<TextView>(R.id.tv_comment).setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        findViewById<TextView>(R.id.tv_comment).setTextColor(resources.getColor(R.color.black)  )
        findViewById<LinearLayout>(R.id.line_comment).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.line_praise).visibility = View.VISIBLE
        mCurType = 2
        list?.clear()
        getPraiseList("0")
    }

    /**
     * Swaps the bottom bars: the praise and forward bar is GONE and takes no space, the send bar
     * appears, and the cursor and soft keyboard are shown for the comment field.
     */
    private  fun showBtnSend() {
        findViewById<LinearLayout>(R.id.line_post_detail_praise).visibility = View.GONE
        findViewById<LinearLayout>(R.id.line_post_detail_send_comment).visibility = View.VISIBLE
        findViewById<EmojiconEditText>(R.id.et_post_detail_comment).setCursorVisible(true)
        KeyboardUtils.showSoftInput(findViewById<EmojiconEditText>(R.id.et_post_detail_comment))
    }
    /**
     * Reverses showBtnSend and hides the soft keyboard for the comment field.
     */
    private  fun hideBtnSend() {
        findViewById<LinearLayout>(R.id.line_post_detail_praise).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_post_detail_send_comment).visibility = View.GONE
        findViewById<EmojiconEditText>(R.id.et_post_detail_comment).setCursorVisible(false)
        KeyboardUtils.hideSoftInput(findViewById<EmojiconEditText>(R.id.et_post_detail_comment))
    }

    private fun postDetailComment(){
        showBtnSend()
    }
    private  fun postDetailForward():Unit {

    }
    /**
     * An empty token is treated as not logged in. The same DashboardListItemPraise request is sent
     * whatever bPraised is. On retVal "1" the praise count from the server is shown, bPraised
     * flips, the praise list reloads and RESULT_OK is set with this activity's intent.
     */
    private  fun postDetailPraise():Unit {
        if(GlobalValues.userLoginToken.length == 0){
            tipUserIsNeedToReloginDialog()
        }else{
            try {
                Fuel.post(GlobalValues.URL_PATH).body("operationCode=DashboardListItemPraise&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                        "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                        "&id=" + URLEncoder.encode(postID, "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, this@PostDetail)
                            return@response
                        }
                        val retVal: String  //"1"为成功
                        val errMsg: String?
                        val param: Json = Json(response.data.toString(Charsets.UTF_8))
                        val jObj: JSONObject = param.obj()
                        retVal = jObj.getString("retVal")
                        when (retVal) {
                            "1" -> {
                                val resultMsg : String
                                // resultMsg is a JSON object string, so it is parsed a second time
                                // to read praiseCount.
                                resultMsg = JSONObject(response.data.toString(Charsets.UTF_8)).getString("resultMsg")
                                praiseCount = JSONObject(resultMsg).getString("praiseCount")
                                findViewById<TextView>(R.id.tv_praise_count).setText(praiseCount)
                                bPraised = !bPraised

                                checkIsPraised()
                                postBtnPraise()
                                setResult(Activity.RESULT_OK, getIntent())
                            }
                            else -> {
                                errMsg = jObj.getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                            }
                        }
                    }
            } catch (e: Exception) {
                e.message
            } finally {
            }
        }

    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Confirming opens
     * LoginByMobileActivity with request code GlobalValues.USER_LOGIN, and cancelling only closes
     * the dialog.
     */
    private fun tipUserIsNeedToReloginDialog(){
        val builder = AlertDialog.Builder(this)
        builder.setMessage("用户请先登录")
        builder.setCancelable(false)
        builder.setPositiveButton("确定"){ dialog, which ->
            val intent = Intent(this, LoginByMobileActivity::class.java)
            startActivityForResult(intent,GlobalValues.USER_LOGIN)
        }
        builder.setNegativeButton("取消") { _, _ -> }
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            GlobalValues.USER_LOGIN -> {
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Needs GlobalValues.bHasLogined. On retVal "1" this takes the new commentCount from
     * resultMsg, hides the keyboard and send bar, clears the field and reloads comments from the
     * first page. It also sets RESULT_OK with this activity's intent.
     */
    private  fun sendCommentToServer(commentInfo:String):Unit {
        if(!GlobalValues.bHasLogined){
            tipUserIsNeedToReloginDialog()
        }else{
            try {
                Fuel.post(GlobalValues.URL_PATH).body("operationCode=DashboardListItemSend&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                        "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                        "&id=" + URLEncoder.encode(postID, "UTF-8")+
                        "&commentInfo=" + URLEncoder.encode(commentInfo,"UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, this@PostDetail)
                            return@response
                        }
                        val retVal: String  //"1"为成功
                        val errMsg: String?
                        val param: Json = Json(response.data.toString(Charsets.UTF_8))
                        val jObj: JSONObject = param.obj()
                        retVal = jObj.getString("retVal")
                        when (retVal) {
                            "1" -> {
                                //服务器返回最新的评论数
                                val resultMsg : String
                                resultMsg = JSONObject(response.data.toString(Charsets.UTF_8)).getString("resultMsg")
                                commentCount = JSONObject(resultMsg).getString("commentCount")
                                findViewById<TextView>(R.id.tv_comment_count).setText(commentCount)
                                SystemTools.hideSoftInputFromWindow(this)
                                hideBtnSend()
                                // Clearing the text fires the TextWatcher, which turns the send
                                // label grey again.
                                findViewById<EmojiconEditText>(R.id.et_post_detail_comment).setText(Editable.Factory.getInstance().newEditable(""))
                                postBtnComment()
                                setResult(Activity.RESULT_OK, getIntent() )
                            }
                            else -> {
                                errMsg = jObj.getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                            }
                        }
                    }
            } catch (e: Exception) {
                e.message
            } finally {
            }
        }


    }

    /**
     * Encodes the typed text with GlobalValues.stringToUnicode. If the encoded string is empty, it
     * shows a toast and sends nothing.
     */
    private  fun postDetailSendComment():Unit {
        val emojiPaira = findViewById<EmojiconEditText>(R.id.et_post_detail_comment)
        val temp = emojiPaira.getText().toString()

        val commentInfo = GlobalValues.stringToUnicode(temp)
        if(commentInfo.length == 0){
            ToastShow.showToastDlg("评论内容为空", this)
            return
        }
        sendCommentToServer(commentInfo)
    }
    /**
     * Grid cells map to indices 0-8 in row-major order: iv_id11 is 0 and iv_id33 is 8. The three
     * forward icon ids only arrive here from the dialog built by showSelectDialog.
     */
    override fun onClick(v: View)  {
        when (v.getId()) {
            R.id.iv_post_detail_left_top -> {
                handleCloseActivity()
            }
            R.id.btn_focused ->{
                userFocusedActivity()
            }
            R.id.tv_comment, R.id.tv_comment_count ->{
                postBtnComment()
            }
            R.id.tv_praise, R.id.tv_praise_count ->{
                postBtnPraise()
            }
            R.id.iv_post_detail_praise ->{
                postDetailPraise()
            }
            R.id.tv_post_detail_send_comment ->{
                postDetailSendComment()
            }
            R.id.iv_post_detail_forward ->{
                postDetailForward()
            }
            R.id.et_post_detail_comment ->{
                postDetailComment()
            }

            R.id.iv_forward_qq ->{
                forwardByQQ()
            }
            R.id.iv_forward_wechat ->{
                forwardByWechat()
            }
            R.id.iv_forward_wechat_friends ->{
                forwardByWechatFriends()
            }
            R.id.iv_id11 ->{
                doPictureShow(0)
            }
            R.id.iv_id12 ->{
                doPictureShow(1)
            }
            R.id.iv_id13 ->{
                doPictureShow(2)
            }
            R.id.iv_id21 ->{
                doPictureShow(3)
            }
            R.id.iv_id22 ->{
                doPictureShow(4)
            }
            R.id.iv_id23 ->{
                doPictureShow(5)
            }
            R.id.iv_id31 ->{
                doPictureShow(6)
            }
            R.id.iv_id32 ->{
                doPictureShow(7)
            }
            R.id.iv_id33 ->{
                doPictureShow(8)
            }
        }
        super.onClick(v)
    }

    /**
     * Converts a grid cell index into an image list index. With four images the cells used are 0,
     * 1, 3 and 4, so 3 becomes 2 and 4 becomes 3. For example, tapping iv_id22 gives 4, which
     * opens the fourth URL. makeXYValue receives the unconverted cell index.
     */
    private fun doPictureShow(index: Int) {
        makeXYValue(index)
        goToSecondActiviy(if (imageUrlList?.size == 4 && index >= 3) index - 1 else index)
    }

    //计算每张图片在屏幕上的坐标，传给大图浏览页面
    private fun makeXYValue(position:Int) {
        xyMap.clear()
        val imageNumber = imageUrlList?.size
        when(imageNumber) {
            // With no images the map stays empty.
            0 -> {
            }
            4 -> {
                when (position) {
                    // For position 4, the first loop sets keys 0 and 1 to 180 and 540. The second
                    // loop runs i = 3..4 and writes keys 2 and 3 with columns 0 and 1, giving 180
                    // and 540, which matches the 2x2 layout.
                    3, 4 -> {
                        var i = 0
                        while (i < 2) {
                            val xAndY = FloatArray(2)
                            xAndY[0] = screenWidth * (1f / 3f * (i % 3) + 1f / 6f)
                            xAndY[1] = screenHeight * 1f
                            xyMap[i] = xAndY
                            i++
                        }
                        i = position - 1
                        while (i <= imageNumber.toInt()) {
                            val xAndY = FloatArray(2)
                            xAndY[0] = screenWidth * (1f / 3f * (i % 3) + 1f / 6f)
                            xAndY[1] = screenHeight * 1f
                            xyMap[i - 1] = xAndY
                            i++
                        }
                    }
                    else -> {
                        var i = 0
                        while (i < position) {
                            val xAndY = FloatArray(2)
                            xAndY[0] = screenWidth * (1f / 3f * (i % 3) + 1f / 6f)
                            xAndY[1] = screenHeight * 1f
                            xyMap[i] = xAndY
                            i++
                        }
                        i = position
                        while (i < imageNumber.toInt()) {
                            val xAndY = FloatArray(2)
                            xAndY[0] = screenWidth * (1f / 3f * (i % 3) + 1f / 6f)
                            xAndY[1] = screenHeight * 1f
                            xyMap[i] = xAndY
                            i++
                        }
                    }
                }
            }
            else -> {
                // The two loops use the same formula and together fill keys 0 through imageNumber
                // - 1, so splitting them at position does not change the result.
                var i = 0
                while (i < position) {
                    val xAndY = FloatArray(2)
                    xAndY[0] = screenWidth * (1f / 3f * (i % 3) + 1f / 6f)
                    xAndY[1] = screenHeight * 1f
                    xyMap[i] = xAndY
                    i++
                }
                i = position
                while (i < imageNumber!!.toInt()) {
                    val xAndY = FloatArray(2)
                    xAndY[0] = screenWidth * (1f / 3f * (i % 3) + 1f / 6f)
                    xAndY[1] = screenHeight * 1f
                    xyMap[i] = xAndY
                    i++
                }
            }
        }
    }

    /**
     * Opens Second2Activity with the full image URLs, the index to show first, and the
     * screen-point map from makeXYValue.
     */
    private fun goToSecondActiviy(position: Int) {
        val intent = Intent(this, Second2Activity::class.java)
        intent.putStringArrayListExtra("image_urls", imageUrlList)
        intent.putExtra("image_position", position)
        intent.putExtra("xyMap", xyMap)
        this@PostDetail.startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // The x and y of the size returned by Util.GetWindowSize are read as width and height.
        // They are re-read on every resume, before any image tap can use them.
        val outMetrics = Util.GetWindowSize(this);
        screenWidth = outMetrics.x
        screenHeight = outMetrics.y
    }

    /**
     * Writes the current counts and flags back into this activity's intent and sends its extras as
     * what=2 to the handler chosen by curForumType. The focus and praise flags replace the
     * incoming "user_is_focus" and "user_is_praise" strings with Booleans under the same keys. For
     * any other forum type, including the default 0, no message is sent.
     */
    private  fun handleCloseActivity():Unit {
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this)
        }

        //把帖子当前的各项状态放回intent，再通过Handler通知来源页面更新
        intent.putExtra("post_id", postID)
        intent.putExtra("forward_count", forwardCount)
        intent.putExtra("comment_count", commentCount)
        intent.putExtra("praise_count", praiseCount)
        intent.putExtra("user_is_focus", bFocused)
        intent.putExtra("user_is_praise", bPraised)
        intent.putExtra("post_position", postPosition)

        val msg = Message()
        msg.what = 2
        msg.data = getIntent().extras
        if(curForumType == GlobalValues.FORUM_TYPE_HUAXIU) {
            HuaxiuFragment.mHuaxiuMsgHandler.sendMessage(msg)
        }else if(curForumType == GlobalValues.FORUM_TYPE_HUAWEN){
            HuawenFragment.mHuawenMsgHandler?.sendMessage(msg)
        }else if(curForumType == GlobalValues.FORUM_TYPE_PROFILE_DYNAMIC){
            ProfileDynamic.mProfileDynamicMsgHandler.sendMessage(msg)
        }else if(curForumType == GlobalValues.FORUM_TYPE_PROFILE_QUESTION){
            ProfileQuestion.mProfileQuestionMsgHandler.sendMessage(msg)
        }
    }
    /**
     * Each of the three forward handlers only closes the bottom dialog, so each needs bottomDialog
     * to have been assigned.
     */
    private fun forwardByQQ(){
        hideSelectDialog()
    }
    private fun forwardByWechatFriends(){
        hideSelectDialog()
    }
    private fun forwardByWechat(){
        hideSelectDialog()
    }
    /**
     * Inflates a new bottom-anchored dialog on each call, sends its three icons to onClick, and
     * sizes it to the screen width minus 1dp with a 1dp bottom margin. A tap outside closes it.
     */
    private fun showSelectDialog(): Unit {
        bottomDialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_forward_qq_wechat, null)
        bottomDialog.setContentView(contentView)

        val qq : ImageView = contentView.findViewById(R.id.iv_forward_qq)
        val wechatFriends : ImageView = contentView.findViewById(R.id.iv_forward_wechat_friends)
        val wechat : ImageView = contentView.findViewById(R.id.iv_forward_wechat)
        qq.setOnClickListener(this)
        wechatFriends.setOnClickListener(this)
        wechat.setOnClickListener(this)

        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }
        private fun hideSelectDialog(): Unit {
            bottomDialog.dismiss()
        }
    class KotlinRecycleAdapter(mContext: Context, private var list:ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        private var context: Context? = mContext

        /*MyHolder其实是自定义的ViewHolder，它需要继承RecyclerView.ViewHolder才能当成holder来用*/
        class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Both item_btn_comment and item_btn_praise must contain all five ids, because each
             * lookup is asserted non-null and a missing view throws when the holder is created.
             */
            var userIcon = itemView.findViewById<ImageView>(R.id.img_user_head_image)!!
            var userName = itemView.findViewById<TextView>(R.id.text_user_name)!!
            var userCommentOrSignature = itemView.findViewById<TextView>(R.id.tv_comment_content)!!
            var commentTime = itemView.findViewById<TextView>(R.id.tv_comment_show_time)!!
            var deleteComment=  itemView.findViewById<TextView>(R.id.tv_comment_delete)!!
        }

        /*重写的方法，用于决定holder的样式，评论和点赞使用不同的布局*/
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            // The layout is chosen from mCurType at the moment the holder is created. viewType is
            // not used.
            val itemView = if(mCurType == 1 ){
                LayoutInflater.from(context).inflate(R.layout.item_btn_comment, parent, false)
            } else{
                LayoutInflater.from(context).inflate(R.layout.item_btn_praise, parent, false)
            }
            return MyHolder(itemView)
        }

        /*重写的方法,设置有多少项，传入list的size即可*/
        override fun getItemCount(): Int {
            // The list passed in must not be null, because the count is asserted with !!.
            return list?.size!!
        }

        /*重写的方法,设置每个holder需要进行的操作，text设值，onClick之类的*/
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                // Index 0 is the icon id, 1 the name, and 2 the content or signature. For comments
                // only, 3 is the comment id, 4 the create time and 5 the author id.
                val ref = list!![position].split("\u0001")
                val options = RequestOptions().signature(ObjectKey(System.currentTimeMillis()))
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH+ref[0]+"&width=100&height=100")
                        .apply(options).into(holder.userIcon)
                holder.userName.setText(ref[1])
                holder.userCommentOrSignature.setText(GlobalValues.unicode2String(ref[2]))
                // The branch decides the final text: comment content is decoded with
                // unicode2String, and a praise signature is shown as stored.
                if(mCurType == 1) {
                    holder.userCommentOrSignature.setText(GlobalValues.unicode2String(ref[2]))
                }else{
                    holder.userCommentOrSignature.setText(ref[2])
                }

                // For comments, the delete label is shown only on rows whose author id equals
                // GlobalValues.userLoginId. INVISIBLE keeps the row layout the same either way.
                if(mCurType == 1){
                    holder.commentTime.setText(ref[4])
                    if(ref[5] == GlobalValues.userLoginId){
                        holder.deleteComment.visibility = View.VISIBLE
                    }else{
                        holder.deleteComment.visibility = View.INVISIBLE
                    }
                    // The listener captures this bind's position and the comment id. After a
                    // delete, notifyItemRangeChanged rebinds the rows that follow, so their
                    // captured positions are updated.
                    holder.itemView.findViewById<TextView>(R.id.tv_comment_delete).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            (context as PostDetail).delAItemOfCommentList(ref[3], position)
                        }
                    })

                }
            }catch (e:Exception){
                // Any failure while binding, such as a row with fewer fields than the mode
                // expects, is logged under "ErrMsg" and leaves the row partly bound.
                Log.e("ErrMsg",e.message)
            }

        }
        /*用于实现点击事件的回调*/
        private var itemClickListener: IKotlinItemClickListener? = null

        /*设置回调的方法*/
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }
        //自定义的点击事件的回调接口,
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }
    }

    /**
     * Public so the adapter can call it through its context. On retVal "1" commentCount goes down
     * by one and is sent as arg1 to mPostDetailMsgHandler to update the label. The row is then
     * removed from the shared list and the adapter is notified.
     */
    fun delAItemOfCommentList(commentId:String,position: Int) {
        try {
            Fuel.post(GlobalValues.URL_PATH).body("operationCode=DelPostComment&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                    "&postId=" + URLEncoder.encode(postID, "UTF-8") +
                    "&commentId=" + URLEncoder.encode(commentId, "UTF-8"))
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this@PostDetail)
                        return@response;
                    }

                    val retVal: String  //"1"为成功
                    val errMsg: String?
                    val param: Json = Json(response.data.toString(Charsets.UTF_8))
                    val jObj: JSONObject = param.obj()
                    retVal = jObj.getString("retVal")
                    when (retVal) {
                        "1" -> {
                            // For example "12" becomes 11, which is stored as "11" and sent as
                            // arg1 = 11. A non-numeric commentCount throws NumberFormatException
                            // here.
                            commentCount = (commentCount.toInt(10) - 1).toString()
                            val msg = Message()
                            msg.what = 1
                            msg.arg1 = commentCount.toInt(10)
                            PostDetail.mPostDetailMsgHandler.sendMessage(msg)

                            // Example: with five rows and position 1, the list shrinks to four and
                            // notifyItemRangeChanged(1, 3) rebinds the three rows that moved up.
                            list?.removeAt(position)
                            mRecyclerView?.adapter?.notifyItemRemoved(position)
                            mRecyclerView?.adapter?.notifyItemRangeChanged(position,list?.size!! - position)
                        }
                        else -> {
                            errMsg = jObj.getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        } finally {
        }
    }

    /**
     * For load-more, this finishes the footer, clears the flag, appends the buffered rows and
     * refreshes the existing adapter. Otherwise it gives the RecyclerView a new vertical
     * LinearLayoutManager and a new adapter over the shared list, and stores the view in
     * mRecyclerView for delete updates.
     */
    private fun initView() {
        if( mIsPullUpLoadMore){
            findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).finishLoadMore();
            mIsPullUpLoadMore = false
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()
        }else {
            mRecyclerView = findViewById<RecyclerView>(R.id.rv_comment_or_praise)
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            mRecyclerView?.layoutManager = layoutManager
            //创建适配器对象
            /*2个参数，第一个为context,第二个为自定义的list集合*/
            val adapter = KotlinRecycleAdapter(this, list)
            //设置适配器
            mRecyclerView?.adapter = adapter
            adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
                override fun onItemClickListener(position: Int) {

                }
            })
        }
    }
}
