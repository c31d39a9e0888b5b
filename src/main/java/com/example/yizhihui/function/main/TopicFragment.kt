package com.example.yizhihui.function.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseFragment
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.huatan.PostDetail
import com.example.yizhihui.function.huatan.TopicALLActivity
import com.example.yizhihui.function.huatan.TopicDetail
import com.example.yizhihui.function.profile.ProfileFansDetailActivity
import com.example.yizhihui.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.fragment_topic.*
import org.jetbrains.anko.textColor
import org.json.JSONObject
import java.net.URLEncoder

class TopicFragment : BaseFragment() {
    /**
     * Sent as tabId in every getTopicList request; being a val, the feed always asks for the topic
     * forum type.
     */
    private val curTabType: Int = GlobalValues.FORUM_TYPE_TOPIC
    /**
     * Used only in the handler's log line.
     */
    private val TAG: String = TopicFragment::class.java.simpleName

    // 下拉刷新和上啦加载的状态标志
    private var mIsPullDownRefresh = false
    /**
     * Besides driving the refresh widget, this flag decides where getTopicList stores parsed rows:
     * while true they go to listLoadmore instead of list. initView clears a flag on success, and a
     * failed feed response clears both together.
     */
    private var mIsPullUpLoadMore = false

    // 话题
    private var id_1: String = ""
    /**
     * Filled by getTopic2 from the first element of the GetTopicTop2 response and passed on by
     * goToTopic1 when line_topic1 is tapped. content_1 holds the content after unicode2String and
     * htmlToString3.
     */
    private var image_1: String = ""
    private var title_1: String = ""
    private var content_1: String = ""
    private var count_1: String = ""
    private var icon_1: String = ""
    private var hasReadCount_1: String = ""

    /**
     * Second featured topic, filled only when the response has at least two elements. Otherwise
     * these keep their earlier values (empty at first), and goToTopic2 still sends them as extras.
     */
    private var id_2: String = ""
    private var image_2: String = ""
    private var title_2: String = ""
    private var content_2: String = ""
    private var count_2: String = ""
    private var icon_2: String = ""
    private var hasReadCount_2: String = ""

    // data for RecycleView
    companion object {
        /**
         * Lives in the companion, so it is shared by every TopicFragment instance and outlives a
         * single view. initView assigns it, and the delete and follow callbacks notify its adapter
         * through it.
         */
        private var mRecyclerView: RecyclerView? = null
        /**
         * Assigned in initViewAndEvent, so it must not be touched before the fragment's activity
         * is created. Because it is public in the companion, anything holding it can send what ==
         * 1 to force a full reload.
         */
        lateinit var mTopicMsgHandler: Handler
        private var list: ArrayList<String> = ArrayList()
        /**
         * Cleared by the load-more listener before each request, so it only ever holds the latest
         * page until initView appends it to list.
         */
        private var listLoadmore: ArrayList<String> = ArrayList()            // 上拉加载暂存区域，加载完数据直接加到list中去
    }
    /**
     * Cursor for paging. getTopicList overwrites it with the postId of every parsed row, so after
     * a page it holds the id of that page's last element. The load-more listener sends it as
     * lastId, while a full load sends "0".
     */
    private var mLastPostID: String = "0"


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The synthetic accessors used later (refreshLayoutTopic, tv_topic_title1, line_topic1 …)
        // resolve against this inflated view, so they are valid only between here and view
        // destruction.
        return inflater.inflate(R.layout.fragment_topic, container, false)
    }

    /**
     * Listeners and the handler are set up before the first load so that refresh gestures and
     * reload messages work as soon as data starts arriving.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewAndEvent()
        initData()
    }

    //初始化控件
    private fun initViewAndEvent() {
        // All three clicks go to this fragment's onClick, which dispatches on the view id.
        line_more_topics.setOnClickListener(this)
        line_topic1.setOnClickListener(this)
        line_topic2.setOnClickListener(this)
        refreshLayoutTopic.setRefreshHeader(ClassicsHeader(activity))
        // A pull-down sets the flag before reloading, so initView later calls finishRefresh and a
        // failure calls finishRefresh(false).
        refreshLayoutTopic.setOnRefreshListener {
            mIsPullDownRefresh = true
            initData()
        }
        refreshLayoutTopic.setRefreshFooter(ClassicsFooter(activity))
        // Load-more empties the staging list and sets its flag before requesting, so the new page
        // is collected separately and appended rather than replacing list.
        refreshLayoutTopic.setOnLoadMoreListener {
            listLoadmore.clear()
            mIsPullUpLoadMore = true
            getTopicList(mLastPostID)
        }
        // Created on the thread running initViewAndEvent. Any message with what == 1 reloads both
        // the featured topics and the feed, and other what values are ignored.
        mTopicMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    // msg.what==1 更新发帖UI
                    Log.v("HandleMSG", TAG + " update UI(what == 1)")
                    initData()
                }
            }
        }
    }

    /**
     * Full reload. The two featured topics and the feed are requested independently, and their
     * callbacks may finish in either order.
     */
    private fun initData() {
        // 获取话题信息
        getTopic2()
        // The shared list is emptied and the adapter notified before the new first page is
        // requested, so stale rows do not stay visible. On first entry the adapter does not exist
        // yet and the safe call does nothing.
        list.clear()
        mRecyclerView?.adapter?.notifyDataSetChanged()
        // 获取话题列表
        getTopicList("0")
    }
    /**
     * Requests GetTopicTop2 and copies up to two topic objects into the id_/title_/… fields and
     * the header views. The callback returns early if the fragment has lost its view or context,
     * because the synthetic view accessors and context!! would fail.
     */
    private fun getTopic2(){
        try{
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetTopicTop2" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                    )
                    .response { request, response, result ->
                        if (view == null || context == null) return@response
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, context!!)
                        } else {
                            val rootObj = JSONObject(String(response.data))
                            // retVal is read through Fuel's Json wrapper while the payload is read
                            // through rootObj. Both parse the same response body.
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    val arrayJson =
                                            JSON.parseArray(rootObj.getString("resultMsg")) //  返回JSONArray
                                    // An empty array leaves all header views and fields as they
                                    // were. One element fills only topic 1, and two or more fill
                                    // both, with any elements past the second ignored.
                                    if (arrayJson.size > 0){
                                        val element1 = arrayJson[0].toString()
                                        val jsonObjectTopic1 = JSONObject(element1)
                                        id_1 = jsonObjectTopic1.getString("id")
                                        image_1 = jsonObjectTopic1.getString("image")
                                        title_1 = jsonObjectTopic1.getString("title")
                                        content_1 = GlobalValues.htmlToString3(GlobalValues.unicode2String(jsonObjectTopic1.getString("content")))
                                        count_1 = jsonObjectTopic1.getString("count")
                                        icon_1 = jsonObjectTopic1.getString("icon")
                                        hasReadCount_1 = jsonObjectTopic1.getString("hasReadCount")
                                        tv_topic_title1.text = "#" + title_1
                                        tv_topic_content1.text = content_1
                                        // Image URL is URL_GET_PATH followed by the topic's image
                                        // id and a fixed 200×200 size query. For example, image id
                                        // "abc" becomes URL_GET_PATH + "abc&width=200&height=200".
                                        Glide.with(this)
                                                .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=200&height=200", image_1))
                                                .into(iv_topic_image1)
                                        if (arrayJson.size > 1) {
                                            val element2 = arrayJson[1].toString()
                                            val jsonObjectTopic2 = JSONObject(element2)
                                            id_2 = jsonObjectTopic2.getString("id")
                                            image_2 = jsonObjectTopic2.getString("image")
                                            title_2 = jsonObjectTopic2.getString("title")
                                            content_2 = GlobalValues.htmlToString3(GlobalValues.unicode2String(jsonObjectTopic2.getString("content")))
                                            count_2 = jsonObjectTopic2.getString("count")
                                            icon_2 = jsonObjectTopic2.getString("icon")
                                            hasReadCount_2 = jsonObjectTopic2.getString("hasReadCount")
                                            tv_topic_title2.text = "#" + title_2
                                            tv_topic_content2.text = content_2
                                            Glide.with(this)
                                                    .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=200&height=200", image_2))
                                                    .into(iv_topic_image2)
                                        }
                                    }
                                }
                                else -> GlobalValues.handleErrMsg(
                                        retVal,
                                        Thread.currentThread().stackTrace[2].methodName + ":" + Json(String(response.data)).obj().getString("errMsg"),
                                        context!!
                                ) // 处理错误码
                            }
                        }
                    }
        }catch (e: Exception) {
            e.message
            Log.e("getTopicAll", "error msg : " + e.message)
        }
    }
    //获取花秀列表
    private fun getTopicList(lastId: String) {
        //提交数据
        try {
            // Fetches one page of the feed after lastId ("0" for the first page) and appends each
            // row either to list or, during load-more, to listLoadmore. It then calls initView to
            // finish the refresh state and show the rows. Like getTopic2, the callback returns
            // early once the fragment has no view or context.
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetDashboardListItem" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&tabId=" + URLEncoder.encode(curTabType.toString(), "UTF-8") +
                            "&lastId=" + URLEncoder.encode(lastId, "UTF-8")
                    )
                    .response { request, response, result ->
                        if (view == null || context == null) return@response
                        // On a failed HTTP status during a gesture, both flags are reset and both
                        // refresh and load-more are finished with false, whichever one was
                        // running. Without this the spinner would stay visible.
                        if (response.statusCode != 200 && (mIsPullDownRefresh || mIsPullUpLoadMore)) {
                            mIsPullDownRefresh = false
                            mIsPullUpLoadMore = false
                            refreshLayoutTopic.finishLoadMore(false)
                            refreshLayoutTopic.finishRefresh(false) //传入false表示刷新失败
                        }
                        // Unlike getTopic2, the message here is shown with activity!! rather than
                        // context!!.
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, activity!!)
                        } else {
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    val rootObj = JSONObject(String(response.data)) //  返回JSONObject
                                    //接着再获取数据数组
                                    val array = rootObj.getString("resultMsg")
                                    val arrayJson = JSON.parseArray(array) //  返回JSONArray
                                    if (arrayJson.size > 0) {
                                        // Field order must match the index reads in the adapter,
                                        // goToFocusUser and postPraise: 0 userName, 1 userIcon, 2
                                        // createPostTime, 3 postTextContent, 4 postImage, 5
                                        // visitCount, 6 commentCount, 7 praiseCount, 8 favCount, 9
                                        // postId, 10 bIsPraised, 11 bIsFaved, 12 bIsFocused, 13
                                        // postUserId, 14 topicId, 15 topicTitle.
                                        for (i in 0 until arrayJson.size) {
                                            val element = arrayJson[i].toString()
                                            val jsonObject = JSONObject(element)
                                            val userName = jsonObject.getString("userName")
                                            val userIcon = jsonObject.getString("userIcon")
                                            val createPostTime = jsonObject.getString("createPostTime")
                                            val postTextContent = GlobalValues.htmlToString(jsonObject.getString("postTextContent"))
                                            val postImage = jsonObject.getString("postImage")
                                            val visitCount = jsonObject.getString("visitCount")
                                            val commentCount = jsonObject.getString("commentCount")
                                            val praiseCount = jsonObject.getString("praiseCount")
                                            val favCount = jsonObject.getString("favCount")
                                            val postId = jsonObject.getString("postId")
                                            // 更新拉取花秀的参数
                                            mLastPostID = postId
                                            val bIsPraised = jsonObject.getString("bIsPraised")
                                            val bIsFaved = jsonObject.getString("bIsFaved")
                                            val bIsFocused = jsonObject.getString("bIsFocused")
                                            val postUserId = jsonObject.getString("postUserId")
                                            val topicId = jsonObject.getString("topicId")
                                            val topicTitle = jsonObject.getString("topicTitle")
                                            val listElement =
                                                    userName + "\u0001" + userIcon + "\u0001" + createPostTime + "\u0001" + postTextContent + "\u0001" +
                                                            postImage + "\u0001" + visitCount + "\u0001" + commentCount + "\u0001" + praiseCount + "\u0001" +
                                                            favCount + "\u0001" + postId + "\u0001" + bIsPraised + "\u0001" + bIsFaved + "\u0001" +
                                                            bIsFocused + "\u0001" + postUserId + "\u0001" + topicId + "\u0001" + topicTitle
                                            // The flag is read per row, so it must not change
                                            // while the loop runs. initView resets it only after
                                            // the loop.
                                            if (mIsPullUpLoadMore)
                                                listLoadmore.add(listElement)// 上啦加载，加入加载暂存区
                                            else
                                                list.add(listElement)
                                        }
                                    }
                                    // Called even when the page is empty, so refresh and load-more
                                    // spinners are always finished on a "1" reply.
                                    initView() // 显示效果
                                }
                                else -> {
                                    // A non-"1" retVal ends any running gesture as failed, just
                                    // like a bad HTTP status, before the error is reported.
                                    if (mIsPullDownRefresh || mIsPullUpLoadMore) {
                                        mIsPullDownRefresh = false
                                        mIsPullUpLoadMore = false
                                        refreshLayoutTopic.finishLoadMore(false)
                                        refreshLayoutTopic.finishRefresh(false)
                                    }
                                    GlobalValues.handleErrMsg(
                                        retVal,
                                        Thread.currentThread().stackTrace[2].methodName + ":" +
                                                Json(String(response.data)).obj().getString("errMsg"),
                                        activity!!
                                    ) // 处理错误码
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }
    //用户+关注
    fun goToFocusUser(position: Int, listAll: MutableList<String>) {
        // Toggles following of the author of row position in listAll (field 13) and, on success,
        // copies the new state into every row by that author. For example, with rows 0 and 3 by
        // the same postUserId, tapping follow on row 0 also turns row 3's button to "已关注".
        val listStr : MutableList<String> = listAll[position].split("\u0001").toMutableList() // 0userName + userIcon + createPostTime + postTextContent + postImage
        // + visitCount + commentCount + praiseCount + favCount + postId + bIsPraised
        // + bIsFaved + bIsFocused + postUserId + topicId + topicTitle
        if(listStr.isEmpty())
            return
        // 已经关注则 发送取消关注 否则发送关注
        val operationCode = if(listStr[12] == "1") "CancelFocusUser" else "SetFocusUser"
        //提交数据
        try {
            // id is the author's user id (field 13), while name and bitmap carry the author's name
            // and icon id (fields 0 and 1). operationCode was chosen from field 12 just above, so
            // a row already marked "1" sends CancelFocusUser.
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=" + operationCode +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&id=" + URLEncoder.encode(listStr[13], "UTF-8") +
                            "&name=" + URLEncoder.encode(listStr[0], "UTF-8") +
                            "&bitmap=" + URLEncoder.encode(listStr[1], "UTF-8")
                    )
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, context!!)
                        } else {
                            val retVal = JSONObject(String(response.data)).getString("retVal")
                            when(retVal){
                                "1" ->{
                                    // The new state is "1" after following and an empty string
                                    // after cancelling. The adapter treats anything other than "1"
                                    // as not followed.
                                    listStr[12] = if(listStr[12] == "1") "" else "1"
                                    // 同一作者的所有项都更新为新的关注状态
                                    for(i in 0 until listAll.size){
                                        // Each row is re-split and compared by author id, so rows
                                        // by other authors are left untouched.
                                        val itemStr = listAll[i].split("\u0001").toMutableList()
                                        if(itemStr[13] == listStr[13]){
                                            itemStr[12] = listStr[12]
                                            listAll[i] = itemStr.fold("", {
                                                z, item -> z + item + "\u0001"
                                            }).substring(0, itemStr.fold("", {
                                                z, item -> z + item + "\u0001"
                                            }).length - 1)
                                        }
                                    }
                                    // Every row is rebound because any number of rows by the same
                                    // author may have changed.
                                    mRecyclerView?.adapter?.notifyItemRangeChanged(0, listAll.size)
                                }
                                else -> GlobalValues.handleErrMsg(
                                        retVal,
                                        Thread.currentThread().stackTrace[2].methodName + ":" +
                                                Json(String(response.data)).obj().getString("errMsg"),
                                        context!!
                                ) // 处理错误码
                            }
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }
    //删除话题
    fun delAItemOfPlantList(postId: String, position: Int) {
        //提交数据
        try {
            // Sends DelTopicPost for postId and, on success, removes row position from the shared
            // list. position is the index captured when the row was bound, so it must still point
            // to the same post when the reply arrives.
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=DelTopicPost" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&userPostId=" + URLEncoder.encode(postId, "UTF-8")
                    )
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, context!!)
                        } else {
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    list.removeAt(position)
                                    mRecyclerView?.adapter?.notifyItemRemoved(position)
                                    // Rows after the removed one shift up by one, and their click
                                    // listeners captured their old positions at bind time, so they
                                    // are rebound. For example, with 5 rows and position 1
                                    // deleted, the list has 4 rows and the range (1, 3) rebinds
                                    // rows 1–3.
                                    mRecyclerView?.adapter?.notifyItemRangeChanged(position, list.size - position)
                                }
                                else -> GlobalValues.handleErrMsg(
                                        retVal,
                                        Thread.currentThread().stackTrace[2].methodName + ":" + Json(String(response.data)).obj().getString("errMsg"),
                                        context!!
                                ) // 处理错误码
                            }
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }
    /**
     * Finishes whatever gesture triggered the load and shows the data. Load-more appends the
     * staged page and returns early. First entry and pull-down fall through and rebuild the layout
     * manager, divider, animator and a new adapter on the current list.
     */
    private fun initView() {
        /*  分为下拉刷新、初次进入、上啦加载三种定义分别处理
        *   下拉刷新: 停止刷新状态，重置mIsPullDownRefresh标志为false
        *   初次进入: 不处理
        *   上啦加载:    1 停止刷新状态，重置mIsPullUpLoadMore标志为false
        *               2 将加载数据加到list中
        *               3 update UI并且直接返回
        * */
        // 下拉刷新
        if (mIsPullDownRefresh) {
            // Pull-down does not return here; it continues to the rebuild below like a first load.
            refreshLayoutTopic.finishRefresh()
            mIsPullDownRefresh = false
        }
        // 上啦加载
        if (mIsPullUpLoadMore) {
            refreshLayoutTopic.finishLoadMore()
            mIsPullUpLoadMore = false
            // Staged rows are appended only now, after the whole page has been parsed, and then
            // the adapter is told the data changed.
            list.addAll(listLoadmore) // 添加新加载的项
            mRecyclerView?.adapter?.notifyDataSetChanged()
            return
        }
        // Looked up through the activity rather than this fragment's view, and stored in the
        // shared companion field.
        mRecyclerView = activity?.findViewById(R.id.rv_topic)
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = layoutManager
        //添加分割线
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(this.resources.getDrawable(R.drawable.divider_line))
        mRecyclerView?.addItemDecoration(dividerItemDecoration)
        //部分默认动画
        mRecyclerView?.itemAnimator = DefaultItemAnimator()
        // 适配器
        val adapter = KotlinRecycleAdapter(requireContext(), list, this)
        // init view
        mRecyclerView?.adapter = adapter
        // 监听接口
        adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            // Every row click handler calls this first, so a listener must be registered before
            // any click. This one does nothing.
            override fun onItemClickListener(position: Int) {
            }
        }) // 接口注册
    }
    /**
     * Handles only the three header views registered in initViewAndEvent, after the base class's
     * own onClick.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.line_more_topics -> moreTopics()
            R.id.line_topic1 -> goToTopic1()
            R.id.line_topic2 -> goToTopic2()
        }
    }
    // 更多话题
    private fun moreTopics() {
        // Opens the full topic list with no extras.
        val intent = Intent(activity, TopicALLActivity::class.java)
        startActivity(intent)
    }
    // 跳转话题1
    private fun goToTopic1(){
        // Sends the values last stored by getTopic2 for the first topic. Before that reply arrives
        // they are empty strings.
        val intent = Intent(activity, TopicDetail::class.java)
        intent.putExtra("topic_id", id_1)
        intent.putExtra("topic_title", title_1)
        intent.putExtra("topic_content", content_1)
        intent.putExtra("topic_count", count_1)
        intent.putExtra("topic_has_read_count", hasReadCount_1)
        startActivity(intent)
    }
    // 跳转话题2
    private fun goToTopic2(){
        // Same as goToTopic1 but with the second topic's fields, which stay at their earlier
        // values when the server returned fewer than two topics.
        val intent = Intent(activity, TopicDetail::class.java)
        intent.putExtra("topic_id", id_2)
        intent.putExtra("topic_title", title_2)
        intent.putExtra("topic_content", content_2)
        intent.putExtra("topic_count", count_2)
        intent.putExtra("topic_has_read_count", hasReadCount_2)
        startActivity(intent)
    }
    //建立一个类继承RecyclerView.Adapter
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?, private val fragment: TopicFragment) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        private var context: Context? = mContext
        /**
         * The same list object the fragment mutates, so fragment-side clear/add/remove are
         * reflected here after a notify.
         */
        private var list: MutableList<String>? = list
        /**
         * Set through setOnKotlinItemClickListener. Every click handler dereferences it with !!.
         */
        private var itemClickListener: IKotlinItemClickListener? = null
        /**
         * Reused scratch holder for the split fields of the current row. Bind and every click
         * handler reassign it, so its contents always belong to whichever row last touched it.
         */
        var s = mutableListOf<String>()

        //获得页面实例
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            // Each row uses the item_topic_detail layout, whose views MyHolder caches.
            val item = LayoutInflater.from(context).inflate(R.layout.item_topic_detail, parent, false)
            return MyHolder(item)
        }
        //设置列表项多少个
        override fun getItemCount(): Int {
            // Throws if the adapter was built with a null list, because of the !!.
            return list?.size!!
        }

        //绑定列表
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                // Any exception in this block, such as a row with fewer than 16 fields, is caught
                // and logged at the end, and the rest of the row is left unbound.
                s = list!![position].split("\u0001").toMutableList() // 0userName + userIcon + createPostTime + postTextContent + postImage
                // + visitCount + commentCount + praiseCount + favCount + postId
                // + bIsPraised + bIsFaved + bIsFocused + postUserId + topicId + topicTitle
                holder.userName.text = s[0]
                holder.postTime.text = s[2]
                // With a topic title, the text becomes HTML: "#title  " in one font color followed
                // by the post text in another. The post text is shown through showFixedText with
                // limit 50 in both branches.
                if (s[15].isNotEmpty()) { // 如果含有话题则在正文前标识 "#topic  text"
                    var topicText = "#" + s[15] + "  "
                    val fromHtmlTopic = "<font color='#4675BF'>" + topicText +
                            "</font>" +
                            "<font color='#E6F3F3F3F'>" +
                            GlobalValues.showFixedText(GlobalValues.unicode2String(s[3]), 50) +
                            "</font>"
                    // Html.fromHtml turns the font tags into styled spans, so the topic prefix and
                    // the body are colored separately within one TextView.
                    holder.postContent.text = Html.fromHtml(fromHtmlTopic)
                } else { //否则直接显示正文内容
                    holder.postContent.text = GlobalValues.showFixedText(GlobalValues.unicode2String(s[3]), 50)
                }
                // The forward count view shows field 5, the visitCount value from the server.
                holder.forwardCount.text = s[5]
                holder.commentCount.text = s[6]
                holder.praiseCount.text = s[7]
                // 判断用户是否点赞  0userName + userIcon + createPostTime + postTextContent + postImage
                // + visitCount + commentCount + praiseCount + favCount + postId + bIsPraised
                // + bIsFaved + bIsFocused + postUserId + topicId + topicTitle
                if (s[10] == "1")
                    // Only the literal "1" in field 10 shows the red icon. postPraise and the
                    // praise click handler keep to this same convention.
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                else
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                // 判断用户是否关注花秀作者
                if (s[13] == GlobalValues.userLoginId) { // 如果是用户本人 则隐藏关注按钮
                    // Own posts hide the follow button but keep its space. Otherwise field 12
                    // equal to "1" shows the followed style and any other value shows the follow
                    // style. The three branches together cover every case.
                    holder.btnFocused.visibility = View.INVISIBLE
                } else if (s[13] != GlobalValues.userLoginId && s[12] == "1") { // 关注自己以外的用户，且用户已经关注则显示 已关注并且显示取消关注的图标
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "已关注"
                    holder.btnFocused.textColor = context!!.resources.getColor(R.color.black)
                    holder.btnFocused.background = context!!.resources.getDrawable(R.drawable.btnview_shape_cancel_focus)
                } else if (s[13] != GlobalValues.userLoginId && s[12] != "1") { // 关注自己以外的用户，且用户未关注则显示 未关注并且显示+关注按钮
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "+关注"
                    holder.btnFocused.textColor = context!!.resources.getColor(R.color.white)
                    holder.btnFocused.background = context!!.resources.getDrawable(R.drawable.btnview_shape_focus)
                }
                // 用户icon
                val options1 = RequestOptions().signature(ObjectKey(System.currentTimeMillis()))
                // A signature built from the current time gives a new cache key on every bind, so
                // the avatar is fetched again instead of reusing Glide's cached entry for the same
                // URL.
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=100&height=100", s[1]))
                        .apply(options1)
                        .into(holder.userHeadImage)
                // Field 4 is a bracketed list of image ids. Only a value longer than two
                // characters, i.e. more than the bare brackets, is treated as having images;
                // otherwise all three image rows are hidden.
                if (s[4].length > 2){ // 图片数量大于0
                    setImage(holder, position)
                } else{
                    holder.line_image1.visibility = View.GONE
                    holder.line_image2.visibility = View.GONE
                    holder.line_image3.visibility = View.GONE
                }
                // 删除图标
                if(s[13] == GlobalValues.userLoginId)
                    // The delete icon appears only on the logged-in user's own posts, which
                    // matches the follow button being hidden there.
                    holder.deleteImage.visibility = View.VISIBLE
                else
                    holder.deleteImage.visibility = View.INVISIBLE
                // 用户icon 点击监听
                holder.itemView.findViewById<RoundImageView>(R.id.img_user_head_image).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Avatar and name clicks only call the registered listener and do nothing
                        // else here.
                        itemClickListener!!.onItemClickListener(position)
                    }
                })
                // userName 点击监听
                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_user_name).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                    }
                })
                //PostText 点击监听
                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_text).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                        // The row is re-split at click time rather than reusing s, because s may
                        // have been overwritten by a later bind and postPraise may have rewritten
                        // this row's string.
                        s = list!![position].split("\u0001").toMutableList()
                        goToPostDetailActivity(position, s)
                    }
                })
                //image 点击监听
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split("\u0001").toMutableList()
                        goToPostDetailActivity(position, s)
                    }
                })
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail2).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split("\u0001").toMutableList()
                        goToPostDetailActivity(position, s)
                    }
                })
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail3).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split("\u0001").toMutableList()
                        goToPostDetailActivity(position, s)
                    }
                })
                // 关注按钮 点击监听
                holder.itemView.findViewById<Button>(R.id.btn_huaxiu_focused).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                        // The whole shared list is passed, so the fragment can update every row by
                        // the same author, not just this one.
                        fragment.goToFocusUser(position, list!!)
                    }
                })


                // 转发 点击监听
                holder.itemView.findViewById<LinearLayout>(R.id.line_forward).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                        // Forward only refreshes s and opens nothing.
                        s = list!![position].split("\u0001").toMutableList()
                    }
                })
                // 评论 点击监听
                holder.itemView.findViewById<LinearLayout>(R.id.line_comment).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split("\u0001").toMutableList()
                        goToPostDetailActivity(position, s)
                    }
                })
                // 点赞 点击监听
                holder.itemView.findViewById<LinearLayout>(R.id.line_press_praise).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                        // 发送修改请求
                        s = list!![position].split("\u0001").toMutableList()
                        // The flag is flipped on a fresh copy before the request is sent. If the
                        // request fails, the stored row string keeps its old value, because only
                        // postPraise's success path writes the copy back.
                        if (s[10] == "1")   //0用户未点赞，1用户已点赞
                            s[10] = "0"
                        else
                            s[10] = "1"
                        // holder is passed so the icon and count can be updated directly when the
                        // reply arrives, without notifying the adapter.
                        postPraise(holder, s, position, list!!)
                    }
                })
                // 删除 点击监听
                holder.itemView.findViewById<ImageView>(R.id.iv_topic_delete).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        //点击后执行的操作，删除当前操作的item
                        // 弹出AlertDialog询问
                        val builder = context?.let { AlertDialog.Builder(it) }
                        // The dialog uses the adapter's context. Confirming passes field 9
                        // (postId) of the row as it is at that moment, together with the bound
                        // position.
                        builder!!.setIcon(R.drawable.ic_delete)
                        builder.setTitle("确定删除？")
                        //监听删除，调用TopicFragment中的delAItemOfPlantList方法
                        builder.setPositiveButton("确定") { dialog, which ->
                            fragment.delAItemOfPlantList(list!![position].split("\u0001")[9], position)
                        }
                        builder.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
                        //显示出该对话框
                        builder.show()
                    }
                })
            } catch (e: Exception) {
                // Catches the whole bind, including errors in the listener setup above, so a bad
                // row does not crash the list.
                Log.e("ErrMsg", e.message)
            }
        }

        // 设置图片
        private fun setImage(holder: MyHolder, pos: Int) {
            // Lays out up to nine images in three rows of three, based on the comma-separated ids
            // in field 4. Row r is shown once the count reaches 3·(r−1)+1, unused cells in a shown
            // row are INVISIBLE so the cells keep their width, and unused rows are GONE. For
            // example, 5 ids show rows 1 and 2, fill 11, 12, 13, 21, 22 and hide 23.
            val splitImage = list!![pos].split("\u0001") // 0userName + userIcon + createPostTime + postTextContent + postImage
            // + visitCount + commentCount + praiseCount + favCount + postId
            // + bIsPraised + bIsFaved + bIsFocused + postUserId + topicId + topicTitle
            val postImage = splitImage[4]
            // Same emptiness test as in onBindViewHolder, so an empty "[]" changes nothing here.
            if (postImage.length <= 2) // 非空[]
                return
            // Drops the first and last characters (the brackets) and splits on commas. For
            // example, "[a,b]" becomes "a,b" and then ["a","b"]. Any spaces after commas would
            // stay inside the ids.
            val imageListStr = postImage.substring(1, postImage.length - 1)
            val imageIdList = imageListStr.split(",").toList()
            // Only counts 1 to 9 have a branch. Any other count matches none, and the image views
            // keep whatever visibility a previous bind gave them.
            if (imageIdList.size == 1){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.INVISIBLE
                holder.image13.visibility = View.INVISIBLE
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[0]))
                        .into(holder.image11)
            }else if (imageIdList.size == 2){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[0]))
                        .into(holder.image11)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[1]))
                        .into(holder.image12)
            }else if (imageIdList.size == 3){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[0]))
                        .into(holder.image11)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[1]))
                        .into(holder.image12)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[2]))
                        .into(holder.image13)
            }else if (imageIdList.size == 4){
                // From four images on, the second row is used. image13 is left INVISIBLE here, so
                // the layout reads as two rows of two.
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[0]))
                        .into(holder.image11)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[1]))
                        .into(holder.image12)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[2]))
                        .into(holder.image21)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[3]))
                        .into(holder.image22)
            }else if (imageIdList.size == 5){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[0]))
                        .into(holder.image11)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[1]))
                        .into(holder.image12)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[2]))
                        .into(holder.image13)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[3]))
                        .into(holder.image21)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[4]))
                        .into(holder.image22)
            }else if (imageIdList.size == 6){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[0]))
                        .into(holder.image11)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[1]))
                        .into(holder.image12)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[2]))
                        .into(holder.image13)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[3]))
                        .into(holder.image21)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[4]))
                        .into(holder.image22)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[5]))
                        .into(holder.image23)
            }else if (imageIdList.size == 7){
                // Seven or more images open the third row. From here every cell of rows 1 and 2 is
                // filled.
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.VISIBLE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE
                holder.image31.visibility = View.VISIBLE
                holder.image32.visibility = View.INVISIBLE
                holder.image33.visibility = View.INVISIBLE
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[0]))
                        .into(holder.image11)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[1]))
                        .into(holder.image12)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[2]))
                        .into(holder.image13)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[3]))
                        .into(holder.image21)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[4]))
                        .into(holder.image22)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[5]))
                        .into(holder.image23)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[6]))
                        .into(holder.image31)
            }else if (imageIdList.size == 8){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.VISIBLE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE
                holder.image31.visibility = View.VISIBLE
                holder.image32.visibility = View.VISIBLE
                holder.image33.visibility = View.INVISIBLE
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[0]))
                        .into(holder.image11)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[1]))
                        .into(holder.image12)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[2]))
                        .into(holder.image13)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[3]))
                        .into(holder.image21)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[4]))
                        .into(holder.image22)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[5]))
                        .into(holder.image23)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[6]))
                        .into(holder.image31)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[7]))
                        .into(holder.image32)
            }else if (imageIdList.size == 9) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.VISIBLE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE
                holder.image31.visibility = View.VISIBLE
                holder.image32.visibility = View.VISIBLE
                holder.image33.visibility = View.VISIBLE
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[0]))
                        .into(holder.image11)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[1]))
                        .into(holder.image12)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[2]))
                        .into(holder.image13)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[3]))
                        .into(holder.image21)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[4]))
                        .into(holder.image22)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[5]))
                        .into(holder.image23)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[6]))
                        .into(holder.image31)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[7]))
                        .into(holder.image32)
                Glide.with(context!!)
                        .load(String.format("${GlobalValues.URL_GET_PATH}%s&width=300&height=300", imageIdList[8]))
                        .into(holder.image33)
            }
        }
        // 点赞
        private fun postPraise(holder: MyHolder, listStr: MutableList<String>, position: Int, listAll: MutableList<String>) {
            // Sends a praise toggle for post field 9 and, on success, rebuilds the row string with
            // the server's praiseCount in field 7 and the already flipped flag in field 10. It
            // then updates the icon and count on holder directly.
            if(listStr.isEmpty())
                return
            //提交数据
            try {
                // The same request is sent for liking and unliking; which one the server applies
                // is not chosen here. The local flag in listStr[10] only decides which icon is
                // drawn afterwards.
                Fuel.post(GlobalValues.URL_PATH)
                        .body("operationCode=DashboardListItemPraise" +
                                "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                                "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                                "&id=" + URLEncoder.encode(listStr[9], "UTF-8")
                        )
                        .response { request, response, result ->
                            if (response.statusCode != 200) {
                                GlobalValues.showResponseMsg(response, context!!)
                            } else {
                                val rootObj = JSONObject(String(response.data))
                                val retVal = rootObj.getString("retVal")
                                when(retVal){
                                    "1" ->{
                                        val praiseCountRes = rootObj.getString("resultMsg")
                                        val praiseCount = JSONObject(praiseCountRes).getString("praiseCount")
                                        // Fields are joined by hand in the same order as
                                        // getTopicList, with index 7 replaced by the returned
                                        // count.
                                        val newListStr =
                                                listStr[0] + "\u0001" + listStr[1] + "\u0001" + listStr[2] + "\u0001" + listStr[3] + "\u0001" + listStr[4] +
                                                        "\u0001" + listStr[5] + "\u0001" + listStr[6] + "\u0001" + praiseCount + "\u0001" + listStr[8] + "\u0001" +
                                                        listStr[9] + "\u0001" + listStr[10] + "\u0001" + listStr[11] + "\u0001" + listStr[12] + "\u0001" + listStr[13] +
                                                        "\u0001" + listStr[14] + "\u0001" + listStr[15]
                                        // 更新图标
                                        if (listStr[10] == "1")
                                            holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                                        else
                                            holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                                        holder.praiseCount.text = praiseCount
                                        // The shared list is updated without a notify, because the
                                        // views were already changed above. The next bind or click
                                        // re-split reads the new string.
                                        listAll[position] = newListStr
                                    }
                                    else -> GlobalValues.handleErrMsg(
                                            retVal,
                                            Thread.currentThread().stackTrace[2].methodName + ":" + Json(String(response.data)).obj().getString("errMsg"),
                                            context!!
                                    ) // 处理错误码
                                }
                            }
                        }
            } catch (e: Exception) {
                e.message
            }
        }


        //设置Item的点击监听接口，//设置点击监听方法，以便被调用
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            // Must be called before any row click, since every click handler dereferences the
            // listener with !!.
            this.itemClickListener = itemClickListener
        }
        //定义listitem内控件点击监听接口
        interface IKotlinItemClickListener {
            /**
             * Receives the adapter position captured when the row was bound.
             */
            fun onItemClickListener(position: Int)
        }
        // 跳转帖子详情界面
        private fun goToPostDetailActivity(position: Int, s: MutableList<String>) {
            // Passes the row's fields as extras by index (9 id, 3 text, 4 image list, 5/6/7
            // counts, 13/1/0 author, 2 time, 10 and 12 flags), plus the bound position and the
            // topic forum type. The title extra is fixed.
            val intentPostDetail = Intent(context, PostDetail::class.java)
            intentPostDetail.putExtra("post_id", s[9])
            intentPostDetail.putExtra("post_title", "花秀详情")
            intentPostDetail.putExtra("post_text", s[3])
            intentPostDetail.putExtra("post_image", s[4])
            intentPostDetail.putExtra("post_forward_count", s[5])
            intentPostDetail.putExtra("post_comment_count", s[6])
            intentPostDetail.putExtra("post_praise_count", s[7])
            intentPostDetail.putExtra("user_id", s[13])
            intentPostDetail.putExtra("user_icon", s[1])
            intentPostDetail.putExtra("user_name", s[0])
            intentPostDetail.putExtra("post_time", s[2])
            intentPostDetail.putExtra("user_is_praise", s[10])
            intentPostDetail.putExtra("user_is_focus", s[12])
            intentPostDetail.putExtra("post_position", position)
            intentPostDetail.putExtra("post_cur_forum_type", GlobalValues.FORUM_TYPE_TOPIC)
            context?.startActivity(intentPostDetail)
        }
        // 跳转用户主页
        private fun goToProfileFansDetailActivity(position: Int, s: MutableList<String>) {
            // Builds an intent with fields 0 and 1 of the row and starts it from the adapter's
            // context.
            val intentProfileRankingDetail = Intent(context, ProfileFansDetailActivity::class.java)
            intentProfileRankingDetail.putExtra("user_name", s[0])
            intentProfileRankingDetail.putExtra("user_icon", s[1])
            intentProfileRankingDetail.putExtra("user_signature", s[0])
            context?.startActivity(intentProfileRankingDetail)
        }
        /**
         * Looks up every view once when the row is inflated, so binding only sets values. The nine
         * image cells are named by row and column, e.g. image23 is row 2, column 3.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var userName: TextView = itemView!!.findViewById(R.id.tv_huaxiu_user_name)
            var postTime: TextView = itemView!!.findViewById(R.id.tv_post_time)
            var postContent: TextView = itemView!!.findViewById(R.id.tv_huaxiu_text)
            var forwardCount: TextView = itemView!!.findViewById(R.id.tv_huaxiu_forward_count)
            var commentCount: TextView = itemView!!.findViewById(R.id.tv_huaxiu_comment_count)
            var praiseCount: TextView = itemView!!.findViewById(R.id.tv_huaxiu_praise_count)
            var deleteImage: ImageView = itemView!!.findViewById(R.id.iv_topic_delete)
            var image11: ImageView = itemView!!.findViewById(R.id.iv_id11)
            var image12: ImageView = itemView!!.findViewById(R.id.iv_id12)
            var image13: ImageView = itemView!!.findViewById(R.id.iv_id13)
            var image21: ImageView = itemView!!.findViewById(R.id.iv_id21)
            var image22: ImageView = itemView!!.findViewById(R.id.iv_id22)
            var image23: ImageView = itemView!!.findViewById(R.id.iv_id23)
            var image31: ImageView = itemView!!.findViewById(R.id.iv_id31)
            var image32: ImageView = itemView!!.findViewById(R.id.iv_id32)
            var image33: ImageView = itemView!!.findViewById(R.id.iv_id33)
            var line_image1: LinearLayout = itemView!!.findViewById(R.id.img_plant_detail)
            var line_image2: LinearLayout = itemView!!.findViewById(R.id.img_plant_detail2)
            var line_image3: LinearLayout = itemView!!.findViewById(R.id.img_plant_detail3)
            var imagePraise: ImageView = itemView!!.findViewById(R.id.iv_huaxiu_praise)
            var btnFocused: Button = itemView!!.findViewById(R.id.btn_huaxiu_focused)
            var userHeadImage: ImageView = itemView!!.findViewById(R.id.img_user_head_image)
        }
    }
}
