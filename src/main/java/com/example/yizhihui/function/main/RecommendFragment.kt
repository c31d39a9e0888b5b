package com.example.yizhihui.function.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.yizhihui.R
import com.example.yizhihui.bean.BannerBean
import com.example.yizhihui.extension.BaseFragment
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.GlideImageLoader
import com.example.yizhihui.function.huadian.HuadianItemDetail
import com.example.yizhihui.function.huatan.PostDetail
import com.example.yizhihui.function.profile.ProfileFansDetailActivity
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.GetSliderListParam
import com.example.yizhihui.utils.RoundImageView
import com.example.yizhihui.utils.TurnDataUtil
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.youth.banner.listener.OnBannerListener

import java.net.URLEncoder

import kotlinx.android.synthetic.main.fragment_recommend.*
import org.jetbrains.anko.textColor
import org.json.JSONObject

class RecommendFragment : BaseFragment() {

    private val TAG = RecommendFragment::class.java.simpleName
    /**
     * True from a pull-down gesture until its response arrives; initView and both failure paths
     * reset it and end the header animation.
     */
    private var mIsPullDownRefresh: Boolean = false
    /**
     * True from a load-more gesture until its response arrives; while set, parsed records go into
     * listLoadmore instead of list.
     */
    private var mIsPullUpLoadMore: Boolean = false
    /**
     * postId of the last record parsed from any successful page, sent as lastId by the next
     * load-more request. For a page of posts A, B, C, the next request sends C's postId. initData
     * always sends "0" for a first page, whatever this holds.
     */
    private var mLastPostID: String = "0"
    /**
     * Assigned only when the banner request returns a non-null list, and setBanner is called only
     * after that assignment.
     */
    private lateinit var bannerList: List<BannerBean>
    companion object {
        // Assigned in the non-load-more branch of initView. It stays null until the first page
        // arrives, so earlier notify calls are skipped by the safe calls.
        private var mRecyclerView: RecyclerView? = null

        private var list: ArrayList<String>? = ArrayList<String>()
        // Collects one load-more page. It is cleared before each load-more request and appended to
        // list in initView.
        private var listLoadmore: ArrayList<String>? = ArrayList<String>()
        // Assigned in initViewAndEvent. It is lateinit, so reading it before that runs throws
        // UninitializedPropertyAccessException.
        lateinit var mRecommendMsgHandler: Handler

    }

    /**
     * Inflates the layout without attaching it; the synthetic view properties used below resolve
     * against this view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommend, container, false)
    }

    /**
     * Listeners are set up first so the refresh layout is ready before any response arrives. The
     * first page and the banner are then requested one after the other, and each request completes
     * on its own.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewAndEvent()
        initData()
        getBanner()
    }

    private fun initViewAndEvent() {
        refreshLayoutRecommend.setRefreshHeader(ClassicsHeader(activity)) //设置刷新头
        //下拉刷新
        refreshLayoutRecommend.setOnRefreshListener(object : OnRefreshListener {
            // Sets the flag before initData so the response ends the header animation. initData
            // clears the list and reloads from lastId "0".
            override fun onRefresh(it: RefreshLayout) {
                mIsPullDownRefresh = true
                initData()
            }
        })
        refreshLayoutRecommend.setRefreshFooter(ClassicsFooter(activity)) //设置加载脚
        //加载更多
        refreshLayoutRecommend.setOnLoadMoreListener(object : OnLoadMoreListener {
            // Clears the buffer first so the previous page is not appended a second time, then
            // requests the page after mLastPostID.
            override fun onLoadMore(it: RefreshLayout) {
                listLoadmore?.clear()
                mIsPullUpLoadMore = true
                getRecommendList(mLastPostID)
            }
        })

        // region 收到更新UI的消息
        mRecommendMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // A message with what 1 reloads the first page. A message with what 2 only clears
                // list, and the adapter is not notified here.
                if (msg.what == 1) {
                    Log.i("HandleMSG", TAG + " update UI(what == 1)")
                    initData()
                } else if(msg.what == 2) {
                    Log.i("HandleMSG", TAG + " update UI(what == 2)")
                    list?.clear()
                }
            }
        }
        // endregion
    }

    /**
     * Empties the list and notifies the adapter before the request, so old rows disappear right
     * away; the response refills the list and calls initView.
     */
    private fun initData() {
        list?.clear()
        // On the first call mRecyclerView is still null, so this does nothing.
        mRecyclerView?.adapter?.notifyDataSetChanged()

        getRecommendList("0")
    }

    /**
     * Sends a form-encoded POST with each value URL-encoded as UTF-8. The response lambda runs
     * later: it returns early if the fragment has lost its view or context, parses records on
     * retVal "1", and otherwise reports the error.
     */
    private fun getRecommendList(lastId: String) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetRecommendedTopics&userId=${URLEncoder.encode(GlobalValues.userLoginId, "utf-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "utf-8")}&tabId=${URLEncoder.encode(GlobalValues.FORUM_TYPE_RECOMMEND.toString(), "utf-8")}&lastId=${URLEncoder.encode(lastId, "utf-8")}")
                    .response { request, response, result ->
                        if (view == null || context == null) return@response
                        // On a non-200 status, any active refresh or load-more is ended with
                        // success=false, both flags are cleared, and GlobalValues.showResponseMsg
                        // shows the message.
                        if(response.statusCode != 200) { //error code
                            if(mIsPullDownRefresh || mIsPullUpLoadMore) {
                                mIsPullDownRefresh = false
                                mIsPullUpLoadMore = false
                                refreshLayoutRecommend.finishLoadMore(false)
                                refreshLayoutRecommend.finishRefresh(false)
                            }
                            GlobalValues.showResponseMsg(response, activity!!)
                        } else {
                            // The response body is parsed here only to read retVal; "1" is treated
                            // as success.
                            val jsonResultObject = Json(String(response.data)).obj()
                            val retVal = jsonResultObject.getString("retVal")

                            if(retVal!= null && retVal == "1") {
                                // resultMsg holds a JSON array. It is parsed with fastjson, and
                                // each element is turned back into text and parsed again with
                                // org.json so getString can read the fields.
                                val array = JSONObject(String(response.data)).getString("resultMsg")
                                val jsonArray = JSON.parseArray(array)
                                // An empty array adds no records, but initView still runs below. A
                                // load-more that returns nothing therefore still finishes the
                                // footer and notifies the adapter.
                                if (jsonArray.size > 0) {
                                    for (i in 0 until jsonArray.size) {
                                        val jsonObject: JSONObject = JSONObject(jsonArray.get(i).toString())

                                        val userName = jsonObject.getString("userName")
                                        val userIcon = jsonObject.getString("userIcon")
                                        val createPostTime = jsonObject.getString("createPostTime")
                                        var postTextContent = jsonObject.getString("postTextContent")
                                        var postText = GlobalValues.htmlToString(postTextContent)//去除字符串中的标签
                                        val postImage = jsonObject.getString("postImage")

                                        val visitCount = jsonObject.getString("visitCount")
                                        val commentCount = jsonObject.getString("commentCount")
                                        val praiseCount = jsonObject.getString("praiseCount")
                                        val favCount = jsonObject.getString("favCount")
                                        val postId = jsonObject.getString("postId")
                                        // This is overwritten on every pass, so after the loop it
                                        // holds the postId of the final element.
                                        mLastPostID = postId
                                        val postUserId = jsonObject.getString("postUserId") // 用户ID
                                        val bIsPraised = jsonObject.getString("bIsPraised") //是否点赞
                                        val bIsFaved = jsonObject.getString("bIsFaved") // 是否收藏
                                        val bIsFocused = jsonObject.getString("bIsFocused") // 是否关注
                                        val topicId = jsonObject.getString("topicId") // 话题ID
                                        val topicTitle = jsonObject.getString("topicTitle") // 话题标题

                                        val item = "$userName\u0001$userIcon\u0001$createPostTime\u0001$postText\u0001$postImage\u0001$visitCount\u0001$commentCount\u0001$praiseCount\u0001$favCount\u0001$postId\u0001$bIsPraised\u0001$bIsFaved\u0001$bIsFocused\u0001$postUserId\u0001$topicId\u0001$topicTitle"
                                        if(mIsPullUpLoadMore) {
                                            listLoadmore!!.add(item)
                                        } else {
                                            list!!.add(item)
                                        }
                                    }
                                }
                                // Runs after every successful page, whether it is the first page,
                                // a refresh or a load-more; initView uses the flags to tell them
                                // apart.
                                initView()
                            } else {  //error message
                                // A non-"1" retVal is handled like a non-200 status: any active
                                // gesture is ended as failed before the error text is passed on.
                                if(mIsPullDownRefresh || mIsPullUpLoadMore) {
                                    mIsPullDownRefresh = false
                                    mIsPullUpLoadMore = false
                                    refreshLayoutRecommend.finishLoadMore(false)
                                    refreshLayoutRecommend.finishRefresh(false)
                                }
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                // The name of a frame from the current thread's stack trace is
                                // joined to errMsg with ":" and passed to handleErrMsg together
                                // with retVal.
                                val errPos = Thread.currentThread().stackTrace[2].methodName + ":" + errMsg
                                GlobalValues.handleErrMsg(retVal, errPos, activity!!)
                            }
                        }
                    }
        } catch(e: Exception) {
            // This catch covers only building and queuing the request. The response lambda runs
            // later, outside this try, and the exception here is discarded.
            e.message
        }
    }

    /**
     * Only logs the list size; the data is not reloaded when the fragment resumes.
     */
    override fun onResume() {
        super.onResume()

        Log.i("tagTest", "RecommendFragment::onResume() is called, list.size=${list?.size}")
    }

    /**
     * Sends a GET built from GetSliderListParam.flowerBed. On success, the response is converted
     * to BannerBean objects and the banner is set up. On failure, the error text is shown in a
     * short toast.
     */
    private fun getBanner() {
        val param = GetSliderListParam(GetSliderListParam.flowerBed)
        HttpRequest.httpGet(activity!!,param ,object : ResponseCallBack{
            override fun onSuccess(response: String) {
                val list = TurnDataUtil.turnToList(response, BannerBean::class.java)
                if (list != null) {
                    bannerList = list
                    setBanner()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }
    /**
     * Shows nothing for an empty list. Only banners with a non-empty imageId are passed to the
     * loader, and pages change every 3000 ms. The offscreen page limit equals the image count, so
     * all pages stay loaded.
     */
    private fun setBanner() {
        if (bannerList.isEmpty()) {
            return
        }
        val imageList = ArrayList<String>()
        for (banner in bannerList) {
            if (!TextUtils.isEmpty(banner.imageId)) {
                imageList.add(banner.imageId!!)
            }
        }
        banner.setImageLoader(GlideImageLoader())
        banner.setImages(imageList)
        banner.setDelayTime(3000)
        banner.setOffscreenPageLimit(imageList.size)
        // A click builds URL_VALUE + the banner's url + "&nav=true" and opens HuadianItemDetail
        // with that string as the extra "huadian_url".
        banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                val url = bannerList[position].url!!
                val path = "${GlobalValues.URL_VALUE}$url&nav=true"
                val intent = Intent(activity, HuadianItemDetail::class.java)
                intent.putExtra("huadian_url", path)
                startActivity(intent)
            }
        })
        banner.start()
    }


    /* 关注或取消用户的异步请求 */
    fun goToFocusUser(position: Int, listAll: MutableList<String>) {
        // Splits the tapped record into its sixteen fields; index 12 is the follow state and index
        // 13 is the author's id.
        val data = listAll[position].split("\u0001") as MutableList<String>
        if(data.isEmpty()){
            return
        }

        // When index 12 is "1" the user is already followed, so the request unfollows; any other
        // value sends a follow request.
        var url: String = if (data[12] == "1") "CancelFocusUser" else "SetFocusUser"

        try {
            // The author id (13), name (0) and icon (1) are sent as id, name and bitmap.
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=$url&userId=${URLEncoder.encode(GlobalValues.userLoginId, "utf-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "utf-8")}&id=${URLEncoder.encode(data[13], "utf-8")}&name=${URLEncoder.encode(data[0], "utf-8")}&bitmap=${URLEncoder.encode(data[1], "utf-8")}")
                    .response { request, response, result ->
                        if(response.statusCode != 200) { //error code
                            GlobalValues.showResponseMsg(response, context!!)
                        } else {
                            val retVal = JSONObject(String(response.data)).getString("retVal")

                            if(retVal!= null && retVal == "1") {
                                // Flips the local state: "1" becomes an empty string, and any
                                // other value becomes "1". The adapter treats the empty string as
                                // not followed.
                                data[12] = if(data[12] == "1")  "" else "1"
                                // Every record by the same author gets the new state. For example,
                                // if rows 2 and 5 share the postUserId of the tapped row, both are
                                // rewritten and their follow buttons change together.
                                for(i in 0 until listAll.size) {
                                    val curItem = listAll[i].split("\u0001") as MutableList<String>
                                    if(curItem[13] == data[13]) { // 数据列表中的item与当前item是否为同一用户
                                        curItem[12] = data[12] // 将重新关注或取关后的关注状态赋给listAll数据列表中其他的相同用户
                                        var curMsg: String = ""
                                        for(i in curItem) {
                                            curMsg += "$i\u0001"
                                        }
                                        curMsg = curMsg.substring(0, curMsg.length - 1)
                                        listAll[i] = curMsg
                                    }
                                }
                                // The whole range is refreshed because any row by the same author
                                // may have changed.
                                mRecyclerView?.adapter?.notifyItemRangeChanged(0, listAll.size)
                            } else {
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                val errPos = Thread.currentThread().stackTrace[2].methodName + ":" + errMsg
                                GlobalValues.handleErrMsg(retVal, errPos, context!!)
                            }
                        }
                    }
        } catch(e: Exception) {
            e.message
        }
    }

    /* 删除精选列表中的帖子 */
    fun delAItemOfPlantList(postId: String, position: Int) {
        // Asks the server to delete the post with this id. Only after retVal "1" is the row at
        // position removed from the shared list.
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=DelProfileDynamicOrQuestion&userId=${URLEncoder.encode(GlobalValues.userLoginId, "utf-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "utf-8")}&userPostId=${URLEncoder.encode(postId, "utf-8")}")
                    .response { request, response, result ->
                        if(response.statusCode != 200) { //error code
                            GlobalValues.showResponseMsg(response, context!!)
                        } else {
                            val retVal = Json(String(response.data)).obj().getString("retVal")

                            if(retVal!= null && retVal == "1") {

                                list?.removeAt(position)
                                // Removal is signalled first, then later rows are rebound so their
                                // click listeners capture their new positions. Example: deleting
                                // row 2 of 10 leaves 9 rows, and rows 2 to 8 are refreshed with a
                                // count of 9 - 2 = 7.
                                mRecyclerView?. adapter?. notifyItemRemoved(position)
                                mRecyclerView?. adapter?. notifyItemRangeChanged(position, list?.size?.minus(position)!!)
                            } else {
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                val errPos = Thread.currentThread().stackTrace[2].methodName + ":" + errMsg
                                GlobalValues.handleErrMsg(retVal, errPos, context!!)
                            }
                        }
                    }
        } catch(e: Exception) {
            e.message
        }
    }

    /**
     * Ends whichever gesture started the request. A load-more merges the buffered page into list
     * and refreshes everything. Any other response builds a fresh layout manager, divider and
     * adapter over the same list.
     */
    private fun initView() {
        if(mIsPullDownRefresh) {
            refreshLayoutRecommend.finishRefresh()
            mIsPullDownRefresh = false
        }

        if(mIsPullUpLoadMore) {
            refreshLayoutRecommend.finishLoadMore()
            mIsPullUpLoadMore = false
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()
        } else {
            // The RecyclerView is found through the activity's view tree.
            mRecyclerView = activity?.findViewById<RecyclerView>(R.id.rv_recommend)
            val layoutManager = LinearLayoutManager(requireContext())
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            mRecyclerView?.layoutManager = layoutManager
            mRecyclerView?.addItemDecoration(
                    DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                        setDrawable(resources.getDrawable(R.drawable.divider_line))
                    }
            )
            mRecyclerView?.itemAnimator = DefaultItemAnimator()
            val adapter = KotlinRecycleAdapter(requireContext(), list, this)
            mRecyclerView?.adapter = adapter
            // The listener does nothing, but it must be set: every row click calls
            // itemClickListener with !! and would throw if no listener were set.
            adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
                override fun onItemClickListener(position: Int) {

                }
            })
        }
    }

    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?, private val fragment: RecommendFragment) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var itemClickListener: IKotlinItemClickListener? = null
        /**
         * This context is used to inflate rows, load images with Glide, read resources and start
         * activities.
         */
        private var context: Context? = mContext
        private var list: MutableList<String>? = null
        /**
         * A scratch copy that binds and clicks share. Each click handler splits the record again
         * at click time, so it sees any update made after the row was bound.
         */
        private var itemData = mutableListOf<String>()
        private var bOK: Boolean = false

        init {
            this.list = list // userName+userIcon+createPostTime+postText+postImage+visitCount+commentCount+praiseCount+favCount+postId+bIsPraised+bIsFaved+bIsFocused+postUserId+topicId+topicTitle
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_huaxiu, parent, false))
        }

        /**
         * Assumes list is non-null, which holds because the fragment passes the companion list.
         */
        override fun getItemCount(): Int {
            return list!!.size
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                // Any failure in this bind, such as a record with fewer than sixteen fields, goes
                // to the catch at the end and leaves the row partly bound.
                itemData = list!!.get(position).split("\u0001") as MutableList<String>
                holder.userName.text = itemData[0]
                holder.postTime.text = itemData[2]
                // When a topic title is present, the text is built as HTML with the title in a
                // blue font; in both branches the post text is shortened by showFixedText with a
                // limit of 50.
                if(itemData[15].length > 0){
                    val topicTitle = "#" + itemData[15] + "  "
                    val topic =
                            "<font color='#4675BF'>$topicTitle</font>"+
                            "<font color='#E6F3F3F3F'>${GlobalValues.showFixedText(GlobalValues.unicode2String(itemData[3]), 50)}</font>"
                    holder.postContent.text = Html.fromHtml(topic)
                }else{
                    holder.postContent.text = GlobalValues.showFixedText(GlobalValues.unicode2String(itemData[3]), 50)
                }
                holder.forwardCount.text = itemData[5]
                holder.commentCount.text = itemData[6]
                holder.praiseCount.text = itemData[7]
                // The praise icon reflects field 10: red for "1", white otherwise.
                if(itemData[10] == "1") {
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                } else {
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                }

                // The follow button is hidden (INVISIBLE keeps its space) on the user's own posts.
                // Otherwise it shows the followed style when field 12 is "1" and the follow style
                // for any other value.
                if(itemData[13] == GlobalValues.userLoginId) {
                    holder.btnFocused.visibility = View.INVISIBLE
                } else if(itemData[13] != GlobalValues.userLoginId && itemData[12] == "1") {
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.setText("已关注")
                    holder.btnFocused.textColor = context!!.resources.getColor(R.color.black)
                    holder.btnFocused.background = context!!.resources.getDrawable(R.drawable.btnview_shape_cancel_focus)
                } else if(itemData[13] != GlobalValues.userLoginId && itemData[12] != "1") {
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.setText("+关注")
                    holder.btnFocused.textColor = context!!.resources.getColor(R.color.white)
                    holder.btnFocused.background = context!!.resources.getDrawable(R.drawable.btnview_shape_focus)
                }

                // The current time is used as the cache signature, so each bind gets a new cache
                // key and the avatar is fetched again instead of reused.
                val options = RequestOptions()
                        .signature(ObjectKey(System.currentTimeMillis())) // Using the timestamp of the generated key as the signature

                Glide.with(context!!)
                        .load("${GlobalValues.URL_GET_PATH}${itemData[1]}&width=100&height=100")
                        .apply(options)
                        .into(holder.userHeadImage)

                // Field 4 is a bracketed, comma-separated list. Anything longer than two
                // characters, such as "[a,b]", has at least one entry; "[]" hides all three image
                // rows.
                if(itemData[4].length > 2) {
                    setImage(holder, position)
                } else {
                    holder.line_image1.visibility = View.GONE
                    holder.line_image2.visibility = View.GONE
                    holder.line_image3.visibility = View.GONE
                }

                // The delete icon appears only when the author id matches the logged-in user.
                if(itemData[13] == GlobalValues.userLoginId) {  //own post can be deleted.
                    holder.deleteImage.visibility = View.VISIBLE
                } else {
                    holder.deleteImage.visibility = View.INVISIBLE
                }

                // Each listener captures the position from this bind; notifyItemRangeChanged after
                // a deletion rebinds the rows so their positions are current.
                holder.itemView.findViewById<RoundImageView>(R.id.img_user_head_image). setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }

                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_user_name). setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }

                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_text). setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    itemData = list!!.get(position).split("\u0001") as MutableList<String>
                    goToPostDetailActivity(position, itemData)
                }

                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail). setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    itemData = list!!.get(position).split("\u0001") as MutableList<String>
                    goToPostDetailActivity(position, itemData)
                }

                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail2). setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    itemData = list!!.get(position).split("\u0001") as MutableList<String>
                    goToPostDetailActivity(position, itemData)
                }

                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail3). setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    itemData = list!!.get(position).split("\u0001") as MutableList<String>
                    goToPostDetailActivity(position, itemData)
                }

                // The fragment receives the whole list, because a follow change is copied to every
                // record by the same author.
                holder.itemView.findViewById<Button>(R.id.btn_huaxiu_focused). setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    fragment.goToFocusUser(position, list!!)
                }

                holder.itemView.findViewById<LinearLayout>(R.id.line_forward). setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    // Only re-reads the record; this click does nothing further.
                    itemData = list!!.get(position).split("\u0001") as MutableList<String>
                }

                holder.itemView.findViewById<LinearLayout>(R.id.line_comment). setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    itemData = list!!.get(position).split("\u0001") as MutableList<String>
                    goToPostDetailActivity(position, itemData)
                }

                holder.itemView.findViewById<LinearLayout>(R.id.line_press_praise). setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    // The praised flag is flipped in the local copy before the request. On
                    // success, postPraise shows this new state and writes it into the stored
                    // record with the server's count.
                    itemData = list!!.get(position).split("\u0001") as MutableList<String>
                    if(itemData[10] == "1") {
                        itemData[10] = "0"
                    } else {
                        itemData[10] = "1"
                    }

                    postPraise(holder, itemData, position, list!!)
                }

                holder.itemView.findViewById<ImageView>(R.id.iv_huaxiu_del_post). setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The confirmation dialog shows the postId. Confirming passes the postId
                        // and the row's bound position to the fragment's delete request.
                        itemData = list!!.get(position).split("\u0001") as MutableList<String>
                        val builder = AlertDialog.Builder(context!!)
                        builder.setTitle("要删除吗?")
                        builder.setMessage(itemData[9] + ":" + "　将被删除")
                        builder.setPositiveButton("删除") { dialog, which ->
                            fragment.delAItemOfPlantList(itemData[9], position)
                        }

                        builder.setNegativeButton("取消") { dialog, which -> }
                        builder.show()
                    }
                })
            }catch (e:Exception){
                // Binding errors are only logged, so a bad record does not stop other rows from
                // binding.
                Log.e("ErrMsg", e.message)
            }
        }

        /**
         * Sends a praise request for postId (field 9). On success, the icon is set from the
         * already flipped field 10, the count comes from the server, and the stored record is
         * rebuilt. The bound holder is updated directly, so no notify is sent.
         */
        private fun postPraise(holder: MyHolder, dataList: List<String>, position: Int, listAll: MutableList<String>?) {
            if(dataList.isEmpty()) {
                return
            }

            try {
                Fuel.post(GlobalValues.URL_PATH)
                        .body("operationCode=DashboardListItemPraise&userId=${URLEncoder.encode(GlobalValues.userLoginId, "utf-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "utf-8")}&id=${URLEncoder.encode(dataList[9], "utf-8")}")
                        .response { request, response, result ->
                            if(response.statusCode != 200) { //error code
                                GlobalValues.showResponseMsg(response, context!!)
                            } else {
                                val jsonResultObject = JSONObject(String(response.data))
                                val retVal = jsonResultObject.getString("retVal")

                                if(retVal!= null && retVal == "1") {
                                    val resultCount = jsonResultObject.getString("resultMsg")
                                    // resultMsg is itself a JSON object, and the updated praise
                                    // count is read from it.
                                    val praiseCount = JSONObject(resultCount).getString("praiseCount")
                                    if(dataList[10] == "1") {
                                        holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                                    } else {
                                        holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                                    }

                                    holder.praiseCount.text = praiseCount

                                    var itemStr: String = ""
                                    for(i in 0..6) {
                                        itemStr += "${dataList[i]}\u0001"
                                    }
                                    itemStr += "$praiseCount"

                                    for(i in 8 until dataList.size) {
                                        itemStr += "\u0001${dataList[i]}"
                                    }

                                    // Replacing the string at position keeps the new praise state
                                    // and count when the row is bound again later.
                                    listAll!![position] = itemStr
                                } else {  //error message
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    val errPos = Thread.currentThread().stackTrace[2].methodName + ":" + errMsg
                                    GlobalValues.handleErrMsg(retVal, errPos, context!!)
                                }
                            }
                        }
            } catch(e: Exception) {
                e.message
            }
        }

        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * Opens PostDetail with extras taken from fixed record indexes (9, 3, 4, 5, 6, 7, 13, 1,
         * 0, 2, 10, 12), together with the row position and FORUM_TYPE_RECOMMEND.
         */
        private fun goToPostDetailActivity(position: Int, dataList: List<String>) {
            val intent = Intent(context, PostDetail::class.java)
            intent.putExtra("post_id", dataList[9])
            intent.putExtra("post_title", "精选详情")
            intent.putExtra("post_text", dataList[3])
            intent.putExtra("post_image", dataList[4])
            intent.putExtra("post_forward_count", dataList[5])
            intent.putExtra("post_comment_count", dataList[6])
            intent.putExtra("post_praise_count", dataList[7])
            intent.putExtra("user_id", dataList[13]) // 用户ID
            intent.putExtra("user_icon", dataList[1])
            intent.putExtra("user_name", dataList[0])
            intent.putExtra("post_time", dataList[2])
            intent.putExtra("user_is_praise", dataList[10])// 用户是否点赞
            intent.putExtra("user_is_focus", dataList[12]) // 用户是否关注
            intent.putExtra("post_position", position)
            intent.putExtra("post_cur_forum_type", GlobalValues.FORUM_TYPE_RECOMMEND)
            context?. startActivity(intent)
        }

        private fun goToProfileFansDetailActivity(position: Int, dataList: List<String>) {
            val intent = Intent(context, ProfileFansDetailActivity::class.java)
            intent.putExtra("user_name", dataList[0])
            intent.putExtra("user_icon", dataList[1])
            intent.putExtra("user_signature", dataList[0])
            context?.startActivity(intent)
        }

        /**
         * Every child view is looked up once when the holder is created. image11 to image33 form a
         * three-by-three grid named by row and column, and line_image1 to line_image3 are the
         * three rows.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var userName: TextView = itemView!!.findViewById(R.id.tv_huaxiu_user_name)
            var postTime: TextView = itemView!!.findViewById(R.id.tv_post_time)
            var postContent: TextView = itemView!!.findViewById(R.id.tv_huaxiu_text)
            var forwardCount: TextView = itemView!!.findViewById(R.id.tv_huaxiu_forward_count)
            var commentCount: TextView = itemView!!.findViewById(R.id.tv_huaxiu_comment_count)
            var praiseCount: TextView = itemView!!.findViewById(R.id.tv_huaxiu_praise_count)
            var deleteImage: ImageView = itemView!!.findViewById(R.id.iv_huaxiu_del_post) //删除自身动态按钮
            var userHeadImage: ImageView = itemView!!.findViewById(R.id.img_user_head_image) //用户头像
            var imagePraise: ImageView = itemView!!.findViewById(R.id.iv_huaxiu_praise)
            var btnFocused: Button = itemView!!.findViewById(R.id.btn_huaxiu_focused)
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
        }

        /**
         * Removes the first and last characters of field 4 (the brackets) and splits the rest on
         * commas. Only counts from 1 to 9 match a branch; any other count changes no views. Unused
         * cells are set INVISIBLE, not GONE, so the cells that remain keep their width.
         */
        private fun setImage(holder: MyHolder, pos: Int) {
            var itemData = list!!.get(pos).split("\u0001") as MutableList<String>
            var photoList = itemData[4]
            if(photoList.length <= 2) {
                return
            }
            val url = photoList.substring(1, photoList.length - 1)
            val attrList = url.split(",")

            // One to three images fill only the first row, and its unused cells are left blank.
            if (attrList.size == 1) { // 一张图片
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.INVISIBLE
                holder.image13.visibility = View.INVISIBLE
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[0]}&width=300&height=300").into(holder.image11)
            } else if (attrList.size == 2) { // 两张图
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[0]}&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[1]}&width=300&height=300").into(holder.image12)
            } else if (attrList.size == 3) { // 三张图
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[0]}&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[1]}&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[2]}&width=300&height=300").into(holder.image13)
            } else if (attrList.size == 4) {//四张图
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[0]}&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[1]}&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[2]}&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[3]}&width=300&height=300").into(holder.image22)
            } else if (attrList.size == 5) { //五张图。
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[0]}&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[1]}&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[2]}&width=300&height=300").into(holder.image13)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[3]}&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[4]}&width=300&height=300").into(holder.image22)
            } else if (attrList.size == 6) {//9宫格。
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[0]}&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[1]}&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[2]}&width=300&height=300").into(holder.image13)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[3]}&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[4]}&width=300&height=300").into(holder.image22)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[5]}&width=300&height=300").into(holder.image23)
            } else if (attrList.size == 7) {//9宫格。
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
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[0]}&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[1]}&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[2]}&width=300&height=300").into(holder.image13)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[3]}&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[4]}&width=300&height=300").into(holder.image22)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[5]}&width=300&height=300").into(holder.image23)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[6]}&width=300&height=300").into(holder.image31)
            } else if (attrList.size == 8) {//9宫格。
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
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[0]}&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[1]}&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[2]}&width=300&height=300").into(holder.image13)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[3]}&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[4]}&width=300&height=300").into(holder.image22)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[5]}&width=300&height=300").into(holder.image23)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[6]}&width=300&height=300").into(holder.image31)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[7]}&width=300&height=300").into(holder.image32)
            } else if (attrList.size == 9) {//九张图片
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
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[0]}&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[1]}&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[2]}&width=300&height=300").into(holder.image13)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[3]}&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[4]}&width=300&height=300").into(holder.image22)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[5]}&width=300&height=300").into(holder.image23)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[6]}&width=300&height=300").into(holder.image31)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[7]}&width=300&height=300").into(holder.image32)
                Glide.with(context!!).load("${GlobalValues.URL_GET_PATH}${attrList[8]}&width=300&height=300").into(holder.image33)
            }
        }
    }


    /**
     * The follow-button case does nothing here; follow taps are handled by the listener the
     * adapter sets in onBindViewHolder.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id) {
            R.id.btn_huaxiu_focused -> {


            }
        }
    }

}
