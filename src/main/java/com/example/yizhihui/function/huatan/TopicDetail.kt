package com.example.yizhihui.function.huatan

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.GlobalValues.Companion.handleErrMsg
import com.example.yizhihui.extension.GlobalValues.Companion.htmlToString
import com.example.yizhihui.extension.GlobalValues.Companion.htmlToString3
import com.example.yizhihui.extension.GlobalValues.Companion.showFixedText
import com.example.yizhihui.extension.GlobalValues.Companion.showResponseMsg
import com.example.yizhihui.extension.GlobalValues.Companion.unicode2String
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.profile.ProfileFansDetailActivity
import com.example.yizhihui.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_topic_detail.*
import org.json.JSONObject

class TopicDetail : ToolBarActivity() {
    private val TAG = "TopicDetail"
    private var mLastPostID = "0" //记录列表最后一条的ID号,分页载入时使用,默认为0
    private var mIsPullDownRefresh = false //是否下拉刷新
    private var mIsPullUpLoadMore = false //是否分页载入

    /**
     * There are two entry paths. When topic_from_webview is present, the header is fetched from
     * the server. Otherwise it is filled from the topic_title, topic_content, topic_count and
     * topic_has_read_count extras. Both paths end by loading the first page of posts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // The layout is inflated before super.onCreate, so its views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_topic_detail)

        super.onCreate(savedInstanceState)

        // Listeners and the shared mTopicDetailMsgHandler are set up before any request is sent,
        // so a reply arriving early finds them in place.
        initViewAndEvent()

        // Only whether this extra is present matters; its value is not read further.
        var topic = intent.getStringExtra("topic_from_webview")
        if(topic != null){

            // If topic_id is absent, mTopicId keeps the value an earlier TopicDetail stored,
            // because the field lives in the companion object.
            if(intent.getStringExtra("topic_id") != null){
                mTopicId = intent.getStringExtra("topic_id")
            }

            // The header request and the list request are sent one after the other without waiting
            // for each other. Their callbacks may arrive in either order, and they fill different
            // views.
            getTopicDetailHead()
            initData()

        }else{

            val topicTitle = intent.getStringExtra("topic_title")
            if(topicTitle != null){
                title = topicTitle

                // The title is shown with a leading '#', so topic Spring becomes #Spring. It is
                // also kept in mTopicTitle, so each post row can prefix it and topicPost can pass
                // it on.
                tv_topic_title.text = "#" + topicTitle

                mTopicTitle = topicTitle
            }else{
                title = "话题详情"
            }

            if(intent.getStringExtra("topic_id") != null){
                mTopicId = intent.getStringExtra("topic_id")
            }
            // Each header field is filled only when its extra exists; a missing one keeps the
            // layout's default text.
            if(intent.getStringExtra("topic_content") != null){
                tv_topic_content.text = intent.getStringExtra("topic_content")
            }
            if(intent.getStringExtra("topic_count") != null){
                tv_count.text = intent.getStringExtra("topic_count")
            }
            if(intent.getStringExtra("topic_has_read_count") != null){
                tv_has_read_count.text = intent.getStringExtra("topic_has_read_count")
            }

            initData()
        }

    }

    /* 绑定按钮、刷新事件与消息处理*/
    private fun initViewAndEvent(){
        // The three views share the activity as their click listener and are told apart by id in
        // onClick.
        tv_show_all.setOnClickListener(this)
        tv_show_latest.setOnClickListener(this)
        line_discuss.setOnClickListener(this)
        refreshLayoutTopicDetail.setRefreshHeader(ClassicsHeader(getActivity()))
        // A pull-down sets the flag so that initView closes the refresh animation, then reloads
        // from the first page.
        refreshLayoutTopicDetail.setOnRefreshListener {
            mIsPullDownRefresh = true
            initData()
        }

        refreshLayoutTopicDetail.setRefreshFooter(ClassicsFooter(getActivity()))
        refreshLayoutTopicDetail.setOnLoadMoreListener {
            // The page buffer is emptied first, so initView appends only this page's posts. The
            // request resumes after mLastPostID, the id of the last post already loaded.
            listLoadmore?.clear()
            mIsPullUpLoadMore = true
            getTopicDetailList(mLastPostID)
        }

        // Stored in the companion object so other code can post a message with what == 1 to make
        // this screen reload from the first page; other what values do nothing here. The property
        // is lateinit, so sending to it before any TopicDetail has run this method throws.
        mTopicDetailMsgHandler = object : Handler(){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if(msg.what == 1){
                    Log.v("HandleMSG", TAG + " update UI(what == 1)")
                    initData()
                }
            }
        }
    }

    // 头部
    private fun getTopicDetailHead(){

        // Fetches the topic header by id with operationCode GetTopicDetail, sending the login id
        // and token URL-encoded in the form body.
        try{
            (Fuel.post(GlobalValues.URL_PATH, null)
                    .body("operationCode=GetTopicDetail&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&id=${URLEncoder.encode(mTopicId, "UTF-8")}")
                    ).response{ request, response, result ->
                if(response.statusCode == 200){
                    val strRet = String(response.data)
                    val jsObj = JSONObject(strRet)
                    // retVal "1" means success; any other value comes with an errMsg that is
                    // passed to handleErrMsg.
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    when(retVal){
                        "1" -> {

                            val objRet = Json(String(response.data)).obj()
                            val resultMsg = objRet.optString("resultMsg")
                            // resultMsg is itself a JSON string nested in the response, so it is
                            // parsed a second time to reach title, content, count and
                            // hasReadCount.
                            val objResultMsg = Json(resultMsg).obj()
                            val title  = objResultMsg.optString("title")
                            val content = objResultMsg.optString("content")
                            val content2 = unicode2String(content)
                            val content3 = htmlToString3(content2)

                            // optString gives an empty string for a missing key, so an absent
                            // count shows as blank text instead of throwing.
                            val count = objResultMsg.optString("count")
                            val hasReadCount = objResultMsg.optString("hasReadCount")   //浏览数

                            // The server's title replaces the toolbar title and the header title,
                            // which again gets the '#' prefix.
                            setTitle(title)

                            tv_topic_title.text = "#" + title
                            tv_topic_content.text = content3
                            tv_count.text = count
                            tv_has_read_count.text = hasReadCount

                        }
                        else->{
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            // handleErrMsg receives retVal and errMsg, with errMsg prefixed by the
                            // method name read from the stack frame two levels up.
                            handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@TopicDetail)
                        }
                    }
                } else {
                    // Any HTTP status other than 200 is reported through showResponseMsg, and the
                    // header keeps its current text.
                    showResponseMsg(response, this@TopicDetail)
                }

            }
        }catch (e : Exception){
            var errMsg = e.message
            // Failures thrown while building or sending the request are only logged, under the tag
            // getTopicAll.
            Log.e("getTopicAll", "error msg : " + e.message)
        }

    }

    // 列表
    private fun getTopicDetailList(lastId : String){

        // Requests one page of the topic's posts with GetDashboardListItem. tabId is
        // FORUM_TYPE_TOPIC, topicId is the current topic, and lastId is the post after which to
        // continue, with "0" for the first page.
        try{
            (Fuel.post(GlobalValues.URL_PATH, null)
                    .body("operationCode=GetDashboardListItem&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&tabId=${URLEncoder.encode(GlobalValues.FORUM_TYPE_TOPIC.toString(), "UTF-8")}" +
                            "&topicId=${URLEncoder.encode(mTopicId, "UTF-8")}&lastId=${URLEncoder.encode(lastId, "UTF-8")}")
                    ).response{ request, response, result ->

                if(response.statusCode != 200 && (mIsPullDownRefresh || mIsPullUpLoadMore)){
                    // After an HTTP failure during a refresh or load-more, both flags are cleared
                    // and the layout's animations are closed with false to mark the failure.
                    // initView is not reached on this path.
                    mIsPullDownRefresh = false
                    mIsPullUpLoadMore = false
                    refreshLayoutTopicDetail.finishLoadMore(false)
                    refreshLayoutTopicDetail.finishRefresh(false)
                }
                if(response.statusCode == 200){

                    // Only retVal "1" fills the list. Any other value goes to handleErrMsg, and
                    // initView is not called.
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    when(retVal){
                        "1" -> {
                            val jsonBody = String(response.data)

                            // resultMsg holds the post array as a string. It is parsed with
                            // fastjson, and each element is turned back into text and reparsed
                            // with org.json to read its fields.
                            val resultMsgList = JSONObject(jsonBody).getString("resultMsg")
                            val arrResultMsg : JSONArray = JSON.parseArray(resultMsgList)
                            // An empty page adds nothing but still reaches initView, so the
                            // refresh or load-more animation is closed.
                            if(arrResultMsg.size > 0){
                                for (i in 0..(arrResultMsg.size - 1)) {
                                    val itemString = arrResultMsg[i].toString()
                                    val itemObj = JSONObject(itemString)

                                    val userName = itemObj.getString("userName")
                                    val userIcon = itemObj.getString("userIcon")
                                    val postTime = itemObj.getString("createPostTime")

                                    val postContent = itemObj.getString("postTextContent")
                                    // Post text goes through htmlToString before it is stored, and
                                    // the adapter later passes it through unicode2String and
                                    // showFixedText.
                                    val postContentFlt = htmlToString(postContent)

                                    val postImage = itemObj.getString("postImage")

                                    // visitCount is stored in field 5. Rows show it in the
                                    // forward-count view, and PostDetail receives it as
                                    // post_forward_count.
                                    val forwardCount = itemObj.getString("visitCount")
                                    val commentCount = itemObj.getString("commentCount")
                                    val praiseCount = itemObj.getString("praiseCount")
                                    val favCount = itemObj.getString("favCount")

                                    val postId = itemObj.getString("postId")

                                    // This is overwritten for each item, so after the loop it
                                    // holds the last post's id. For example, a page ending with
                                    // post 57 makes the next load-more send lastId=57.
                                    mLastPostID = postId

                                    val userId = itemObj.getString("postUserId")

                                    val isLiked = itemObj.getString("bIsPraised")
                                    val isFavorited = itemObj.getString("bIsFaved")

                                    val isFocused = itemObj.getString("bIsFocused")

                                    // Fields are fixed by position: 0 name, 1 icon, 2 time, 3
                                    // text, 4 image list, 5 visit count, 6 comments, 7 praises, 8
                                    // favourites, 9 post id, 10 liked, 11 faved, 12 followed, 13
                                    // author id. The adapter, postPraise and goToFocusUser index
                                    // by these numbers, so adding a field means changing every
                                    // reader.
                                    val listItem = "$userName\u0001$userIcon\u0001$postTime\u0001$postContentFlt\u0001$postImage\u0001$forwardCount\u0001$commentCount\u0001$praiseCount\u0001$favCount\u0001$postId\u0001$isLiked\u0001$isFavorited\u0001$isFocused\u0001$userId"

                                    // A load-more page goes into the buffer for initView to
                                    // append. Otherwise posts go straight into list, which
                                    // initData has just cleared.
                                    if(mIsPullUpLoadMore){
                                        listLoadmore!!.add(listItem)
                                    }else{
                                        list!!.add(listItem)
                                    }

                                }
                            }
                            initView()
                        }
                        else->{
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")

                            handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, activity!!)

                        }
                    }
                } else {
                    showResponseMsg(response, activity!!)
                }

            }
        }catch (ex : Exception){
            var errMsg = ex.message
        }

    }

    /**
     * Clears the shared list and requests the first page. It runs on start, on pull-down and when
     * mTopicDetailMsgHandler receives what == 1.
     */
    private fun initData(){
        list?.clear()
        getTopicDetailList("0")
    }

    /**
     * The base class handles the click first, then this dispatches on the three view ids
     * registered in initViewAndEvent.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.tv_show_latest -> {
                showLatest()
            }
            R.id.tv_show_all -> {
                showAll()
            }
            R.id.line_discuss -> {
                topicPost()
            }
        }
    }
    private fun topicPost(){

        // Opens the post editor for this topic with request code 100. It passes FORUM_TYPE_TOPIC
        // as the type, mTopicId as post_id and mTopicTitle as post_title.
        val intent = Intent(this, PostHuaxiuOrHuawen::class.java)
        intent?.putExtra("post_type", GlobalValues.FORUM_TYPE_TOPIC)
        intent?.putExtra("post_name", "发帖子")
        intent?.putExtra("post_id", mTopicId)
        intent?.putExtra("post_title", mTopicTitle)
        startActivityForResult(intent, 100)
    }
    /**
     * showLatest and showAll only restyle the two tabs: bold at 15sp for the chosen one, normal at
     * 13sp for the other. The list is not reloaded.
     */
    private fun showLatest(){
        tv_show_all.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_show_latest.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        tv_show_all.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f)
        tv_show_latest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
    }
    private fun showAll(){
        tv_show_all.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        tv_show_latest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_show_all.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
        tv_show_latest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f)
    }

    /**
     * Deletes a post with DelTopicPost, sending the post id. On retVal "1" it removes the row at
     * the given adapter position from the shared list.
     */
    fun delAItemOfPlantList(postId: String, position: Int) {
        try {
            (Fuel.post(GlobalValues.URL_PATH, null)
                    .body("operationCode=DelTopicPost&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&userPostId=${URLEncoder.encode(postId, "UTF-8")}")
                    ).response { request, mResponse, result ->
                if(mResponse.statusCode == 200){
                    val retVal = Json(String(mResponse.data)).obj().getString("retVal")
                    when(retVal){
                        "1" -> {
                            list?.removeAt(position)
                            // notifyItemRangeChanged rebinds every row from the removed position
                            // to the end, so their click handlers capture their new positions. For
                            // example, removing row 1 of 5 leaves 4 rows and rebinds rows 1 to 3.
                            // The list and the RecyclerView come from the companion object,
                            // whichever instance makes the call.
                            mRecyclerView?.adapter?.notifyItemRemoved(position)
                            mRecyclerView?.adapter?.notifyItemRangeChanged(position, list?.size!! - position)
                        }
                        else->{
                            val errMsg = Json(String(mResponse.data)).obj().getString("errMsg")

                            handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, context!!)

                        }
                    }
                } else {
                    showResponseMsg(mResponse, context!!)
                }
            }
        } catch (e : Exception){
            var errMsg = e.message

        }
    }


    /**
     * Runs after each successful page. It closes whichever animation is running and clears its
     * flag, then either appends the buffered page or builds the list from scratch.
     */
    private fun initView(){

        if(mIsPullDownRefresh){
            refreshLayoutTopicDetail.finishRefresh()
            mIsPullDownRefresh = false
        }

        if(mIsPullUpLoadMore){
            refreshLayoutTopicDetail.finishLoadMore()
            mIsPullUpLoadMore = false

            // The buffered page is appended after the posts already shown, and the whole list is
            // redrawn.
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()

        }else{
            // A full setup is done for the first page and for refreshes: a layout manager, a
            // divider and a new adapter are attached. The adapter wraps the shared list object
            // itself, so later changes to list appear after a notify call.
            mRecyclerView = activity?.findViewById<RecyclerView>(R.id.rv_topic_detail)
            val context = this@TopicDetail

            val layoutManage = LinearLayoutManager(context)
            layoutManage.orientation = LinearLayoutManager.VERTICAL
            mRecyclerView?.layoutManager = layoutManage

            val item_decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            // The divider drawable divider_line is drawn between vertical rows.
            item_decoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
            mRecyclerView?.addItemDecoration(item_decoration)

            mRecyclerView?.itemAnimator = DefaultItemAnimator()

            // The click listener must be set before any row is clicked, because every click
            // handler in the adapter calls it through !!. Here it is a no-op.
            val adapter = KotlinRecycleAdapter(context, list)
            mRecyclerView?.adapter  = adapter
            adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
                // 条目点击在此页面无需额外处理
                override fun onItemClickListener(position: Int) {
                }
            })
        }

    }

    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>(){

        private var context : Context? = mContext
        /**
         * This holds the list object passed in, not a copy, so edits made by TopicDetail and by
         * the adapter are seen by both.
         */
        private var list : List<String>? = list

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_topic_detail, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            // getItemCount reads the size of the shared list, so it counts rows removed by
            // delAItemOfPlantList or appended by initView once they are notified.
            return list!!.size
        }

        /**
         * Scratch fields of the row being bound or clicked. It is overwritten by later bindings,
         * so each click handler splits its own row again before using it.
         */
        private var s = mutableListOf<String>()
        private var bOK = false //记录是否正在赞
        //点赞提交/取消
        private fun postPraise(holder: MyHolder , dataList : List<String>, position: Int, listAll: List<String>) {
            // Sends a like toggle for the post id in field 9 with DashboardListItemPraise. The
            // caller has already flipped field 10 in dataList, and the new state is written back
            // into listAll only when the server answers retVal "1".
            if(dataList.isEmpty())return;// 没有取到数据
            try {
                (Fuel.post(GlobalValues.URL_PATH, null)
                        .body("operationCode=${"DashboardListItemPraise"}&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&id=${URLEncoder.encode(dataList[9], "UTF-8")}")
                        ).response { request, mResponse, result ->
                    if(mResponse.statusCode == 200){
                        val jsonBody = String(mResponse.data)
                        val jsObj = JSONObject(jsonBody)
                        val retVal = jsObj.getString("retVal")
                        when(retVal){
                            "1" -> {
                                val resultMsg = jsObj.getString("resultMsg")
                                val resultMsgObj = JSONObject(resultMsg)
                                // The praise count shown and stored is the one returned by the
                                // server, not a local increment.
                                val praiseCount = resultMsgObj.getString("praiseCount")

                                // The icon follows the already flipped flag: "1" shows the red
                                // icon, any other value the white one.
                                if (dataList[10] == "1") {
                                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                                } else {
                                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                                }

                                holder.praiseCount.setText(praiseCount)

                                var listItem = ""
                                for (i in 0..6) {
                                    listItem = listItem + "${dataList[i]}\u0001"
                                }
                                listItem = listItem + "${praiseCount}"
                                for (i in 8..13) {
                                    listItem = listItem + "\u0001${dataList[i]}"
                                }

                                (listAll as MutableList<String>).set(position, listItem)

                            }
                            else->{
                                val errMsg = Json(String(mResponse.data)).obj().getString("errMsg")

                                handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, context!!)

                            }
                        }
                    } else {
                        // A non-200 status is reported through showResponseMsg. The icon and count
                        // stay as they were before the click.
                        showResponseMsg(mResponse, context!!)
                    }
                }
            } catch (ex: Exception) {
                var errMsg = ex.message

            }
        }

        /**
         * Opens ProfileFansDetailActivity with the author's name from field 0 and icon from field
         * 1; user_signature is also filled from field 0.
         */
        private fun goToProfileFansDetailActivity(position: Int, dataList : List<String>){
            val intent = Intent(context, ProfileFansDetailActivity::class.java)

            intent.putExtra("user_name", dataList[0])
            intent.putExtra("user_icon", dataList[1])
            intent.putExtra("user_signature", dataList[0])
            context?.startActivity(intent)      }

        private fun goToPostDetailActivity(position: Int, dataList : List<String>) {
            // Opens PostDetail with the row's fields as extras, plus the row position and
            // FORUM_TYPE_TOPIC. post_title is the fixed text 话题详情, and post_forward_count carries
            // field 5, the visit count.
            val intent = Intent(context, PostDetail::class.java)
            intent.putExtra("post_id", dataList[9])
            intent.putExtra("post_title", "话题详情")
            intent.putExtra("post_text", dataList[3])
            intent.putExtra("post_image", dataList[4])
            intent.putExtra("post_forward_count", dataList[5])
            intent.putExtra("post_comment_count", dataList[6])
            intent.putExtra("post_praise_count", dataList[7])
            intent.putExtra("user_id", dataList[13])
            intent.putExtra("user_icon", dataList[1])
            intent.putExtra("user_name", dataList[0])
            intent.putExtra("post_time", dataList[2])
            intent.putExtra("user_is_praise", dataList[10])
            intent.putExtra("user_is_focus", dataList[12])
            intent.putExtra("post_position", position)
            intent.putExtra("post_cur_forum_type", GlobalValues.FORUM_TYPE_TOPIC)
            context?.startActivity(intent)
        }

        private fun setImage(holder: MyHolder, pos : Int){
            // Lays out up to nine images from field 4 in a grid of three rows with three image
            // views each.
            var data = list!!.get(pos).split("\u0001") as MutableList<String>
            var str = data[4]
            // Field 4 is read as a comma-separated list wrapped in one character at each end. Two
            // or fewer characters, such as an empty pair, mean there are no images.
            if(str.length <= 2) return
            // Strips the first and last characters and splits on commas. For example,
            // "[a.jpg,b.jpg]" becomes "a.jpg,b.jpg" and then two names.
            var strImageList  = str.substring(1, str.length -1)
            val listImages = strImageList.split(",")
            // One to three images use only the first row. Unused slots in a shown row are set
            // INVISIBLE, while unused rows are set GONE.
            if(listImages.size == 1){
                holder.line_image1?.visibility = View.VISIBLE
                holder.line_image2?.visibility = View.GONE
                holder.line_image3?.visibility = View.GONE

                holder.image11?.visibility = View.VISIBLE
                holder.image12?.visibility = View.INVISIBLE
                holder.image13?.visibility = View.INVISIBLE

                // Each image URL is URL_GET_PATH followed by one name from the list, loaded by
                // Glide into its slot.
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[0]}").into(holder.image11!!)
            }else if(listImages.size == 2){
                holder.line_image1?.visibility = View.VISIBLE
                holder.line_image2?.visibility = View.GONE
                holder.line_image3?.visibility = View.GONE

                holder.image11?.visibility = View.VISIBLE
                holder.image12?.visibility = View.VISIBLE
                holder.image13?.visibility = View.INVISIBLE

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[0]}").into(holder.image11!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[1]}").into(holder.image12!!)
            }else if(listImages.size == 3) {

                holder.line_image1?.visibility = View.VISIBLE
                holder.line_image2?.visibility = View.GONE
                holder.line_image3?.visibility = View.GONE

                holder.image11?.visibility = View.VISIBLE
                holder.image12?.visibility = View.VISIBLE
                holder.image13?.visibility = View.VISIBLE

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[0]}").into(holder.image11!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[1]}").into(holder.image12!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[2]}").into(holder.image13!!)

            }else if(listImages.size == 4){

                // Four images are laid out two per row: images 0 and 1 in row one, 2 and 3 in row
                // two. This leaves image13 and image23 blank.
                holder.line_image1?.visibility = View.VISIBLE
                holder.line_image2?.visibility = View.VISIBLE
                holder.line_image3?.visibility = View.GONE

                holder.image11?.visibility = View.VISIBLE
                holder.image12?.visibility = View.VISIBLE
                holder.image13?.visibility = View.INVISIBLE

                holder.image21?.visibility = View.VISIBLE
                holder.image22?.visibility = View.VISIBLE
                holder.image23?.visibility = View.INVISIBLE

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[0]}").into(holder.image11!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[1]}").into(holder.image12!!)

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[2]}").into(holder.image21!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[3]}").into(holder.image22!!)
            }else if(listImages.size == 5) {
                // Five images fill row one with three and row two with two, leaving image23 blank.
                holder.line_image1?.visibility = View.VISIBLE
                holder.line_image2?.visibility = View.VISIBLE
                holder.line_image3?.visibility = View.GONE

                holder.image11?.visibility = View.VISIBLE
                holder.image12?.visibility = View.VISIBLE
                holder.image13?.visibility = View.VISIBLE

                holder.image21?.visibility = View.VISIBLE
                holder.image22?.visibility = View.VISIBLE
                holder.image23?.visibility = View.INVISIBLE

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[0]}").into(holder.image11!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[1]}").into(holder.image12!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[2]}").into(holder.image13!!)

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[3]}").into(holder.image21!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[4]}").into(holder.image22!!)

            }else if(listImages.size == 6) {
                holder.line_image1?.visibility = View.VISIBLE
                holder.line_image2?.visibility = View.VISIBLE
                holder.line_image3?.visibility = View.GONE

                holder.image11?.visibility = View.VISIBLE
                holder.image12?.visibility = View.VISIBLE
                holder.image13?.visibility = View.VISIBLE

                holder.image21?.visibility = View.VISIBLE
                holder.image22?.visibility = View.VISIBLE
                holder.image23?.visibility = View.VISIBLE

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[0]}").into(holder.image11!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[1]}").into(holder.image12!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[2]}").into(holder.image13!!)

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[3]}").into(holder.image21!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[4]}").into(holder.image22!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[5]}").into(holder.image23!!)
            }else if(listImages.size == 7){
                // Seven to nine images fill rows one and two and put the rest into row three, from
                // image31 onward.
                holder.line_image1?.visibility = View.VISIBLE
                holder.line_image2?.visibility = View.VISIBLE
                holder.line_image3?.visibility = View.VISIBLE

                holder.image11?.visibility = View.VISIBLE
                holder.image12?.visibility = View.VISIBLE
                holder.image13?.visibility = View.VISIBLE

                holder.image21?.visibility = View.VISIBLE
                holder.image22?.visibility = View.VISIBLE
                holder.image23?.visibility = View.VISIBLE

                holder.image31?.visibility = View.VISIBLE
                holder.image32?.visibility = View.INVISIBLE
                holder.image33?.visibility = View.INVISIBLE

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[0]}").into(holder.image11!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[1]}").into(holder.image12!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[2]}").into(holder.image13!!)

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[3]}").into(holder.image21!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[4]}").into(holder.image22!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[5]}").into(holder.image23!!)

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[6]}").into(holder.image31!!)
            }else if(listImages.size == 8){
                holder.line_image1?.visibility = View.VISIBLE
                holder.line_image2?.visibility = View.VISIBLE
                holder.line_image3?.visibility = View.VISIBLE

                holder.image11?.visibility = View.VISIBLE
                holder.image12?.visibility = View.VISIBLE
                holder.image13?.visibility = View.VISIBLE

                holder.image21?.visibility = View.VISIBLE
                holder.image22?.visibility = View.VISIBLE
                holder.image23?.visibility = View.VISIBLE

                holder.image31?.visibility = View.VISIBLE
                holder.image32?.visibility = View.VISIBLE
                holder.image33?.visibility = View.INVISIBLE

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[0]}").into(holder.image11!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[1]}").into(holder.image12!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[2]}").into(holder.image13!!)

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[3]}").into(holder.image21!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[4]}").into(holder.image22!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[5]}").into(holder.image23!!)

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[6]}").into(holder.image31!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[7]}").into(holder.image32!!)

            }else if(listImages.size == 9){

                holder.line_image1?.visibility = View.VISIBLE
                holder.line_image2?.visibility = View.VISIBLE
                holder.line_image3?.visibility = View.VISIBLE

                holder.image11?.visibility = View.VISIBLE
                holder.image12?.visibility = View.VISIBLE
                holder.image13?.visibility = View.VISIBLE
                holder.image21?.visibility = View.VISIBLE
                holder.image22?.visibility = View.VISIBLE
                holder.image23?.visibility = View.VISIBLE

                holder.image31?.visibility = View.VISIBLE
                holder.image32?.visibility = View.VISIBLE
                holder.image33?.visibility = View.VISIBLE

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[0]}").into(holder.image11!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[1]}").into(holder.image12!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[2]}").into(holder.image13!!)

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[3]}").into(holder.image21!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[4]}").into(holder.image22!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[5]}").into(holder.image23!!)

                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[6]}").into(holder.image31!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[7]}").into(holder.image32!!)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${listImages[8]}").into(holder.image33!!)
            }

        }

        /**
         * Fills a row from its split fields and attaches click handlers. Each handler captures the
         * position at bind time, which is why a deletion rebinds the rows after the removed one.
         */
        override fun onBindViewHolder(holder: MyHolder, pos: Int) {
            try{
                var position = pos
                s = list!!.get(position).split("\u0001") as MutableList<String>

                holder.userName.setText(s[0])
                holder.postTime.setText(s[2])

                // 控制字数
                holder.postContent.setText(showFixedText(unicode2String(s[3]), 50))

                // When a topic title is set, the text is rebuilt as HTML with a '#title  ' prefix
                // in its own colour. This replaces the plain text set just above, and both
                // versions cut the text with showFixedText at 50.
                if(mTopicTitle.length > 0){
                    var strTopicColor = "#" + mTopicTitle + "  "
                    var content2 = "<font color='#4675BF'>" + strTopicColor + "</font><font color='#E6F3F3F3F'>" + showFixedText(unicode2String(s[3]), 50) + "</font>"
                    holder.postContent.text =  Html.fromHtml(content2)
                }else{
                    holder.postContent.setText(showFixedText(unicode2String(s[3]), 50))
                }
                holder.forwardCount.setText(s[5])
                holder.commentCount.setText(s[6])
                holder.praiseCount.setText(s[7])

                // The like icon is red only when field 10 is exactly "1".
                if (s[10] == "1") {
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                } else {
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                }

                // The focus button is hidden on the user's own posts. Otherwise it reads 已关注 when
                // field 12 is "1" and +关注 for any other value, including the empty string that
                // goToFocusUser writes after an unfollow.
                if(s[13] == GlobalValues.userLoginId){
                    holder.btnFocused.visibility = View.INVISIBLE
                }else if(s[13] != GlobalValues.userLoginId && s[12] == "1"){
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "已关注"
                    holder.btnFocused.setTextColor(context!!.getResources().getColor(R.color.black))
                    holder.btnFocused.setBackground(context!!.resources.getDrawable(R.drawable.btnview_shape_cancel_focus))
                }else if(s[13] != GlobalValues.userLoginId && s[12] != "1"){
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "+关注"
                    holder.btnFocused.setTextColor(context!!.getResources().getColor(R.color.white))
                    holder.btnFocused.setBackground(context!!.resources.getDrawable(R.drawable.btnview_shape_focus))
                }

                // 加载用户头像图片,并加时间戳以避免缓存
                val options = RequestOptions()
                        .signature(ObjectKey(System.currentTimeMillis()))
                // Field 1 is the avatar path relative to URL_GET_PATH.
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${s[1]}").apply(options).into(holder.userHeadImage)

                //加载显示图片
                if(s[4].length > 2){
                    setImage(holder, position)

                }else{
                    // A recycled holder may still show the image grid of a previous post, so all
                    // three rows are hidden here.
                    holder.line_image1?.visibility = View.GONE
                    holder.line_image2?.visibility = View.GONE
                    holder.line_image3?.visibility = View.GONE
                }

                // 删除发帖
                if(s[13] == GlobalValues.userLoginId){
                    // The delete icon appears only on posts whose author id in field 13 matches
                    // the logged-in user.
                    holder.deleteImage.visibility = View.VISIBLE
                }else{
                    holder.deleteImage.visibility = View.INVISIBLE
                }


                // 点击头像,通知条目点击
                holder.itemView.findViewById<RoundImageView>(R.id.img_user_head_image).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                // 点击用户名,通知条目点击
                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_user_name).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                // 进入贴子详情
                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_text).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    // The row is split again from list at click time, so the detail screen gets
                    // current values, such as a like count that postPraise has updated since
                    // binding.
                    s = list!!.get(position).split("\u0001") as MutableList<String>
                    goToPostDetailActivity(position, s)
                }
                // 进入贴子详情
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!!.get(position).split("\u0001") as MutableList<String>
                    goToPostDetailActivity(position, s)
                }
                // 进入贴子详情
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail2).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!!.get(position).split("\u0001") as MutableList<String>

                    goToPostDetailActivity(position, s)
                }
                // 进入贴子详情
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail3).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!!.get(position).split("\u0001") as MutableList<String>

                    goToPostDetailActivity(position, s)
                }

                // 关注操作
                holder.itemView.findViewById<Button>(R.id.btn_huaxiu_focused).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    // Follow and unfollow go through goToFocusUser with the whole list, so every
                    // post by the same author is updated together.
                    TopicDetail().goToFocusUser(position, list!!)
                }
                // 转发按钮:只通知点击并取出条目数据
                holder.itemView.findViewById<LinearLayout>(R.id.line_forward).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!!.get(position).split("\u0001") as MutableList<String>

                }

                // 进入贴子详情
                holder.itemView.findViewById<LinearLayout>(R.id.line_comment).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!!.get(position).split("\u0001") as MutableList<String>

                    goToPostDetailActivity(position, s)
                }

                // 点赞操作
                holder.itemView.findViewById<LinearLayout>(R.id.line_press_praise).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!!.get(position).split("\u0001") as MutableList<String>

                    // The like flag is flipped only in the split copy before the request. list
                    // changes only when postPraise succeeds, so a failed request leaves the stored
                    // row as it was.
                    if(s[10] == "1"){
                        s.set(10,  "0")
                    }else{
                        s.set(10,  "1")
                    }

                    postPraise(holder, s, position, list!!)
                }

                // 删除自己的贴子
                holder.itemView.findViewById<ImageView>(R.id.iv_topic_delete).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!!.get(position).split("\u0001") as MutableList<String>
                    // Field 9, the post id, is sent to the server, and the bound position is used
                    // to remove the row afterwards.
                    TopicDetail().delAItemOfPlantList(s[9], position)
                }

            } catch (e : Exception){
                // Any exception while binding, such as a row with fewer than fourteen fields, is
                // logged and leaves the row partly filled.
                Log.e("ErrMsg", e.message)

            }
        }

        /**
         * Every view of item_topic_detail is looked up once per holder, and each binding reuses
         * them.
         */
        class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            var userName    = itemView.findViewById<TextView>(R.id.tv_huaxiu_user_name)
            var postTime  = itemView.findViewById<TextView>(R.id.tv_post_time)
            var postContent = itemView.findViewById<TextView>(R.id.tv_huaxiu_text)
            var forwardCount= itemView.findViewById<TextView>(R.id.tv_huaxiu_forward_count)
            var commentCount= itemView.findViewById<TextView>(R.id.tv_huaxiu_comment_count)
            var praiseCount = itemView.findViewById<TextView>(R.id.tv_huaxiu_praise_count)
            var deleteImage = itemView.findViewById<ImageView>(R.id.iv_topic_delete)
            var image11     = itemView.findViewById<ImageView>(R.id.iv_id11)
            var image12     = itemView.findViewById<ImageView>(R.id.iv_id12)
            var image13     = itemView.findViewById<ImageView>(R.id.iv_id13)
            var image21     = itemView.findViewById<ImageView>(R.id.iv_id21)
            var image22     = itemView.findViewById<ImageView>(R.id.iv_id22)
            var image23     = itemView.findViewById<ImageView>(R.id.iv_id23)
            var image31     = itemView.findViewById<ImageView>(R.id.iv_id31)
            var image32     = itemView.findViewById<ImageView>(R.id.iv_id32)
            var image33     = itemView.findViewById<ImageView>(R.id.iv_id33)
            var line_image1 = itemView.findViewById<LinearLayout>(R.id.img_plant_detail)
            var line_image2 = itemView.findViewById<LinearLayout>(R.id.img_plant_detail2)
            var line_image3 = itemView.findViewById<LinearLayout>(R.id.img_plant_detail3)
            var imagePraise = itemView.findViewById<ImageView>(R.id.iv_huaxiu_praise)
            var btnFocused = itemView.findViewById<Button>(R.id.btn_huaxiu_focused)
            var userHeadImage = itemView.findViewById<ImageView>(R.id.img_user_head_image)
        }

        /**
         * Set by TopicDetail.initView right after the adapter is attached; it stays null until
         * then.
         */
        private var itemClickListener : IKotlinItemClickListener? = null
        interface IKotlinItemClickListener{
            fun onItemClickListener(position: Int)
        }
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener){
            this.itemClickListener = itemClickListener
        }
    }

    /**
     * Follows or unfollows the author of the row at position. Field 12 being "1" selects
     * CancelFocusUser, and any other value selects SetFocusUser. The request sends the author id,
     * name and icon from fields 13, 0 and 1.
     */
    fun goToFocusUser(position: Int, listAll: List<String>){
        var dataList = listAll.get(position).split("\u0001") as MutableList<String>
        if(dataList.isEmpty())return;// 没有取到数据
        val targetUrl = if (dataList[12] == "1") "${"CancelFocusUser"}" else "${"SetFocusUser"}"
        try {
            Fuel.post(GlobalValues.URL_PATH, null)
                    .body("operationCode=${targetUrl}&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&id=${URLEncoder.encode(dataList[13], "UTF-8")}" +
                            "&name=${URLEncoder.encode(dataList[0], "UTF-8")}&bitmap=${URLEncoder.encode(dataList[1], "UTF-8")}"
                    ).response { _, mResponse, _ ->
                when {
                    mResponse.statusCode == 200 -> {
                        val jsonBody = String(mResponse.data)
                        val jsObj = JSONObject(jsonBody)
                        val retVal = jsObj.getString("retVal")
                        when (retVal) {
                            "1" -> {
                                // On success, field 12 toggles between "1" and the empty string,
                                // which onBindViewHolder treats as not followed.
                                dataList.set(12, if (dataList[12] == "1") "" else "1")

                                for (i in 0..listAll.size - 1) {
                                    var listTmp = listAll.get(i).split("\u0001") as MutableList<String>
                                    if (listTmp[13] == dataList[13]) {
                                        listTmp.set(12, dataList[12])
                                        var strRet = ""
                                        for (k in listTmp) {
                                            strRet = strRet + "${k}\u0001"
                                        }
                                        (listAll as MutableList<String>).set(i, strRet.substring(0, strRet.length - 1))
                                    }
                                }
                                // All rows are rebound because any of them may belong to that
                                // author.
                                mRecyclerView?.adapter?.notifyItemRangeChanged(0, listAll.size)
                            }
                            else -> {
                                val errMsg = Json(String(mResponse.data)).obj().getString("errMsg")
                                handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, context!!)
                            }
                        }
                    }
                    else -> {
                        // Any HTTP status other than 200 goes to showResponseMsg, and the list is
                        // left unchanged.
                        showResponseMsg(mResponse, context!!)
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Static state shared by every TopicDetail instance and the nested adapter. Values set by one
     * screen stay until another one overwrites them.
     */
    companion object Companion {

        lateinit var mTopicDetailMsgHandler : Handler
        private var mRecyclerView: RecyclerView? = null

        /**
         * list is the displayed data that the adapter wraps. listLoadmore holds one load-more page
         * until initView appends it to list.
         */
        private var list : ArrayList<String>? = ArrayList()
        private var listLoadmore  : ArrayList<String>? = ArrayList()

        /**
         * The topic id is sent with list requests and passed to the post editor. The title is used
         * as the coloured prefix on each post and passed to the post editor.
         */
        private var mTopicId = ""
        private var mTopicTitle = ""
    }

}
