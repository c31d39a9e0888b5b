/*
 * Shows a pull-to-refresh, paged list of flowerbed posts whose source is chosen by TabType and the
 * optional userId, topicBean or searchKeyword set through the companion getFragment overloads.
 * After the lazy load, getListData requests one page through HttpRequest, rebuildData parses each
 * post's image JSON, and fillData appends the page to the list that the adapter shares, with
 * lastId acting as the paging cursor. judgeHeader adds one header row to the adapter: a banner for
 * the selection tab, a hot-topic list or a topic-detail card. Follow and like actions toggle flags
 * in place and notify the adapter, and EventBus events from other screens apply the same changes
 * or force a refresh.
 */
package com.example.yizhihui.function.huatan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseLazyFragment
import com.example.yizhihui.bean.BannerBean
import com.example.yizhihui.bean.FlowerbedPostBean
import com.example.yizhihui.bean.FlowerbedPraiseResultBean
import com.example.yizhihui.bean.FlowerbedTopicBean
import com.example.yizhihui.event.DeletePostEvent
import com.example.yizhihui.event.OperateFocusEvent
import com.example.yizhihui.event.OperateLikePostEvent
import com.example.yizhihui.event.SendPostSucEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.FlowerbedPostAdapter
import com.example.yizhihui.function.adapter.FlowerbedTopicAdapter
import com.example.yizhihui.function.adapter.GlideImageLoader
import com.example.yizhihui.function.dialog.CommonConfirmDialog
import com.example.yizhihui.function.huadian.HuadianItemDetail
import com.example.yizhihui.function.profile.UserDetailAct
import com.example.yizhihui.httpUtils.BaseParameter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.listener.SecondItemClickCallBack
import com.example.yizhihui.param.CancelFocusUserParam
import com.example.yizhihui.param.DashboardListItemPraiseParam
import com.example.yizhihui.param.GetDashboardListItemParam
import com.example.yizhihui.param.GetRecommendedTopicsParam
import com.example.yizhihui.param.GetSliderListParam
import com.example.yizhihui.param.GetTopicTop2Param
import com.example.yizhihui.param.GetUserDashboardListItemParam
import com.example.yizhihui.param.SetFocusUserParam
import com.example.yizhihui.utils.ImageLoadHelper
import com.example.yizhihui.utils.TurnDataUtil
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FlowerbedPostFrag : BaseLazyFragment() {
    /**
     * The same ArrayList is handed to FlowerbedPostAdapter, so every mutation here must be
     * followed by an adapter notify call.
     */
    private lateinit var list: ArrayList<FlowerbedPostBean>
    private lateinit var flowerbedPostAdapter: FlowerbedPostAdapter
    /**
     * Paging cursor: "0" requests the first page and makes fillData clear the list; otherwise it
     * holds the postId of the last loaded post.
     */
    private var lastId: String = "0"
    private var TabType: Int = TAB_FLOWER_SELECTION
    private lateinit var bannerList: List<BannerBean>
    lateinit var emptyView: View
    /**
     * userId, topicBean and searchKeyword are optional; they are tested with isInitialized to pick
     * the request and header.
     */
    lateinit var userId: String
    lateinit var topicBean: FlowerbedTopicBean
    lateinit var searchKeyword: String

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedOperateFocusEvent(event: OperateFocusEvent) {
        // An event whose focusUserId is null is ignored, so broadcasts from sendFocusEvent change
        // nothing here unless the event carries an id.
        if (event.focusUserId != null) {
            changeFocusUserInList(event.focusUserId)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedOperateLikePostEvent(event: OperateLikePostEvent) {
        // The post may not be loaded in this list, in which case the lookup returns -1 and the
        // event is dropped.
        val position = getPositionInListById(event.postId)
        if (position != -1) {
            changeLikeInList(position, event.resultBean)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedDeletePostEvent(event: DeletePostEvent) {
        // autoRefresh fires the refresh listener from initSmartRefresh, which resets lastId and
        // reloads the first page.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedSendPostSucEvent(event: SendPostSucEvent) {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_flowerbed_post, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // initView creates list and flowerbedPostAdapter, which are lateinit and are used by every
        // request callback, so it has to run before onLazyLoad triggers initData.
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onLazyLoad() {
        initData()
    }

    private fun initView() {
        registerEventBus()
        initSmartRefresh()
        initRecycler()
    }

    private fun initData() {
        getListData()
        judgeHeader()
    }

    private fun judgeHeader() {
        // Tabs other than the selection tab and the topic type get no header.
        when (TabType) {
            TAB_FLOWER_SELECTION -> getBanner()
            GlobalValues.FORUM_TYPE_TOPIC -> {
                // Without a topicBean the topic tab shows the hot-topic list; with one (the topic
                // overload of getFragment) it shows that topic's detail card.
                if (!this::topicBean.isInitialized) {
                    getTopic()
                } else {
                    setTopicDetailHeader()
                }
            }
        }
    }

    private fun initSmartRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            // Resetting the cursor makes fillData clear the old rows when the response arrives;
            // load-more keeps lastId so the next page is appended.
            lastId = "0"
            getListData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadMoreListener {
            getListData()
        }
    }

    /**
     * Both indicators are stopped whichever one was running, so one helper serves refresh,
     * load-more and failure.
     */
    private fun finishRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
    }

    private fun initRecycler() {
        list = ArrayList()
        val context = requireContext()
        val layoutManager = LinearLayoutManager(context)
        flowerbedPostAdapter = FlowerbedPostAdapter(context, list)
        val itemDec = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(context, R.drawable.item_flowerbed_divider)
        // Throws if the divider drawable cannot be loaded.
        itemDec.setDrawable(divider!!)
        val rc = requireView().findViewById<RecyclerView>(R.id.rcFlowerbedPost)
        rc.layoutManager = layoutManager
        rc.adapter = flowerbedPostAdapter
        rc.addItemDecoration(itemDec)
        // Click positions are used directly as indices into list; changeLikeInList adds the header
        // offset only when notifying the adapter.
        flowerbedPostAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    R.id.btnFocused -> judgeFocusStatus(position)
                    R.id.btnLike -> likePost(position)
                    R.id.ivHead -> UserDetailAct.start(requireActivity(), list[position].postUserId!!)
                    else -> FlowerbedPostDetailAct.start(requireActivity(), list[position].postId!!)
                }
            }

        })
        flowerbedPostAdapter.setSecondItemClickCallBack(object : SecondItemClickCallBack {
            override fun secondItemClickCallBack(view: View, firstPostion: Int, secondPosition: Int) {
                jumpPicDetail(firstPostion, secondPosition)
            }
        })
    }

    private fun getListData() {
        // The selection tab (-1) uses the recommended-posts endpoint; every other TabType goes
        // through the dashboard endpoints.
        if (TabType == TAB_FLOWER_SELECTION) getSelectionData() else getPostData()
    }

    private fun getSelectionData() {
        val param = GetRecommendedTopicsParam()
        param.lastId = lastId
        requestHttp(param)
    }

    private fun getPostData() {
        // A user's own list sends only tabId and lastId; topic and keyword filters apply only to
        // the general dashboard request.
        if (this::userId.isInitialized) {
            val param = GetUserDashboardListItemParam(userId)
            param.tabId = TabType.toString()
            param.lastId = lastId
            requestHttp(param)
        } else {
            val param = GetDashboardListItemParam()
            param.tabId = TabType.toString()
            param.lastId = lastId
            if (this::topicBean.isInitialized) {
                param.topicId = topicBean.id
            }

            if (this::searchKeyword.isInitialized) {
                if (!TextUtils.isEmpty(searchKeyword)) {
                    // An empty keyword is left out of the request entirely rather than sent as an
                    // empty filter.
                    param.searchKeyWord = GlobalValues.stringToUnicode(searchKeyword)
                }
            }
            requestHttp(param)
        }
    }

    private fun requestHttp(param: BaseParameter) {
        HttpRequest.httpGet(requireActivity(), param, object : ResponseCallBack {
            override fun onSuccess(responseStr: String) {
                // Indicators stop before parsing, so a null parse result leaves the list as it was
                // but still ends the spinner.
                finishRefresh()
                val data = TurnDataUtil.turnToList(responseStr, FlowerbedPostBean::class.java)
                if (data != null) {
                    // rebuildData must run before fillData so realPostImage is filled in before
                    // the adapter binds the new rows.
                    rebuildData(data)
                    fillData(data)
                }
            }

            override fun onFail(code: Int, errorMsg: String) {
                finishRefresh()
                Toast.makeText(requireActivity(), errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * postImage holds a JSON array of image names; it is parsed into realPostImage, which stays
     * unchanged when postImage is empty or fails to parse.
     */
    private fun rebuildData(data: List<FlowerbedPostBean>) {
        for (e in data) {
            val picData = e.postImage
            if (!TextUtils.isEmpty(picData)) {
                val realPic = TurnDataUtil.turnToList(picData!!, String::class.java)
                if (realPic != null) {
                    e.realPostImage = realPic
                }
            }
        }
    }

    private fun fillData(data: List<FlowerbedPostBean>) {
        // lastId is still the value the request was sent with here, so only a first-page response
        // clears the list.
        if (TextUtils.equals(lastId, "0")) {
            list.clear()
            flowerbedPostAdapter.notifyDataSetChanged()
        }
        if (data.isNotEmpty()) {
            setEmpty(false)
            lastId = data[data.size - 1].postId!!
            // Insertion point skips the header row: with 10 posts and a header the new rows start
            // at adapter position 11.
            val lastPosition = list.size + if (flowerbedPostAdapter.hasHeader) 1 else 0
            list.addAll(data)
            flowerbedPostAdapter.notifyItemRangeInserted(lastPosition, data.size)
        } else {
            if (list.isEmpty()) {
                setEmpty(true)
            }
        }
        // An empty page disables load-more; a later refresh with data turns it back on.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(data.isNotEmpty())
    }

    private fun getBanner() {
        // GetSliderListParam.flowerBed selects the banner set requested for this screen.
        HttpRequest.httpGet(requireActivity(), GetSliderListParam(GetSliderListParam.flowerBed), object : ResponseCallBack {
            override fun onSuccess(responseStr: String) {
                val imageList = TurnDataUtil.turnToList(responseStr, BannerBean::class.java)
                if (imageList != null) {
                    bannerList = imageList
                    setBanner()
                }
            }

            override fun onFail(code: Int, errorMsg: String) {
                Toast.makeText(requireActivity(), errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun setBanner() {
        // An empty banner list adds no header, so the list starts with the first post.
        if (bannerList.isEmpty()) {
            return
        }
        val imageUrl = ArrayList<String>()
        for (e in bannerList) {
            // Entries without an imageId are skipped and contribute no banner page.
            if (!TextUtils.isEmpty(e.imageId)) {
                imageUrl.add(e.imageId!!)
            }
        }

        // Inflated against the RecyclerView for its layout params but not attached; the adapter
        // places it as the header row.
        val bannerContainer: Banner = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_flowerbed_selection_head, requireView().findViewById(R.id.rcFlowerbedPost), false) as Banner
        flowerbedPostAdapter.setHeader(bannerContainer)
        flowerbedPostAdapter.notifyDataSetChanged()
        bannerContainer.setImageLoader(GlideImageLoader())
        bannerContainer.setImages(imageUrl)
        // Pages advance every 3000 ms.
        bannerContainer.setDelayTime(3000)
        // Keeps every banner page alive instead of recreating pages while it cycles.
        bannerContainer.setOffscreenPageLimit(imageUrl.size)
        bannerContainer.setOnBannerListener { position ->
            val rUrl = bannerList[position].url!!
            // The detail URL is built from the entry's url appended to GlobalValues.URL_VALUE plus
            // a "&nav=true" parameter.
            val url = GlobalValues.URL_VALUE + rUrl + "&nav=true"
            val intent = Intent(requireActivity(), HuadianItemDetail::class.java)
            intent.putExtra("huadian_url", url)
            startActivity(intent)
        }
        bannerContainer.start()
    }

    //热门话题
    private fun getTopic() {
        // Result feeds fillTopic, which replaces the adapter header with a nested topic list.
        HttpRequest.httpGet(requireActivity(), GetTopicTop2Param(), object : ResponseCallBack {
            override fun onSuccess(responseStr: String) {
                val data = TurnDataUtil.turnToList(responseStr, FlowerbedTopicBean::class.java)
                if (data != null) {
                    fillTopic(data)
                }
            }

            override fun onFail(code: Int, errorMsg: String) {
                Toast.makeText(requireActivity(), errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    //填充热门话题
    private fun fillTopic(topics: List<FlowerbedTopicBean>) {
        val topicContainer = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_flowerbed_topic_head, requireView().findViewById(R.id.rcFlowerbedPost), false)
        val rcTopic = topicContainer.findViewById<RecyclerView>(R.id.rcTopic)
        val btn = topicContainer.findViewById<LinearLayout>(R.id.btnWatchMoreTopic)
        // Opens the full topic list screen.
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(requireActivity(), TopicALLActivity::class.java)
                startActivity(intent)
            }
        })
        val context = requireContext()
        val layoutManager = LinearLayoutManager(context)
        val topicAdapter = FlowerbedTopicAdapter(context, topics)
        topicAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // topics is the same list given to FlowerbedTopicAdapter, so the click position
                // maps straight to the clicked topic.
                val item = topics[position]
                FlowerbedTopicDetailAct.start(requireActivity(),item)
            }
        })
        rcTopic.layoutManager = layoutManager
        rcTopic.adapter = topicAdapter
        // setHeader followed by notifyDataSetChanged rebinds every row, because the header shifts
        // all post positions by one.
        flowerbedPostAdapter.setHeader(topicContainer)
        flowerbedPostAdapter.notifyDataSetChanged()
    }

    //设置话题详情头部
    private fun setTopicDetailHeader() {
        val headContainer = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_flowerbed_topic_detail_head, requireView().findViewById(R.id.rcFlowerbedPost), false)
        val ivPic = headContainer.findViewById<ImageView>(R.id.ivPic)
        val tvTopicTitle = headContainer.findViewById<TextView>(R.id.tvTopicTitle)
        val tvTopicContent = headContainer.findViewById<TextView>(R.id.tvTopicContent)
        val tvParticipateNumber = headContainer.findViewById<TextView>(R.id.tvParticipateNumber)
        val tvReadNumber = headContainer.findViewById<TextView>(R.id.tvReadNumber)
        // Image URL is the topic's image name appended to URL_GET_PATH with a fixed 500 by 500
        // size request.
        val uri = GlobalValues.URL_GET_PATH + topicBean.image + "&width=500&height=500"
        ImageLoadHelper.init().with(context)
                .loadToImage(uri,ivPic)
        // title and content are asserted non-null; a topic without either throws here.
        tvTopicTitle.text = GlobalValues.unicode2String(topicBean.title!!)
        tvTopicContent.text = GlobalValues.unicode2String(topicBean.content!!)
        // participate_number and read_number are format strings receiving count and hasReadCount.
        var tips = String.format(getString(R.string.participate_number), topicBean.count)
        tvParticipateNumber.text = tips
        tips = String.format(getString(R.string.read_number), topicBean.hasReadCount)
        tvReadNumber.text = tips
        flowerbedPostAdapter.setHeader(headContainer)
        flowerbedPostAdapter.notifyDataSetChanged()
    }

    private fun judgeFocusStatus(position: Int) {
        val item = list[position]
        // "1" means the author is already followed, so unfollowing asks for confirmation first;
        // any other value, null included, follows straight away.
        when (item.bIsFocused) {
            "1" -> showCancelDialog(item)
            else -> setFocusUser(item)
        }
    }

    private fun setFocusUser(item: FlowerbedPostBean) {
        val postUserId = item.postUserId!!
        HttpRequest.httpGet(requireActivity(), SetFocusUserParam(postUserId), object : ResponseCallBack {
            override fun onSuccess(responseStr: String) {
                // The list is only changed after the server confirms, and the change is a toggle,
                // so it assumes the local flag still matches the state before the request.
                changeFocusUserInList(item.postUserId!!)
                sendFocusEvent()
            }

            override fun onFail(code: Int, errorMsg: String) {
                Toast.makeText(requireActivity(), errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showCancelDialog(item: FlowerbedPostBean) {
        CommonConfirmDialog.getDialog(getString(R.string.sure_not_to_follow), getString(R.string.btn_cancel), getString(R.string.btn_confirm))
                .setOnCallBack(object : CommonConfirmDialog.OnCallBack {
                    override fun onCallBack(v: View) {
                        when (v!!.id) {
                            // Only the positive button unfollows; other clicks do nothing here.
                            R.id.btnPositive -> cancelFocusUser(item)
                        }
                    }

                })
                .setOutCancel(false)
                .show(fragmentManager)
    }

    private fun cancelFocusUser(item: FlowerbedPostBean) {
        val postUserId = item.postUserId!!
        HttpRequest.httpGet(requireActivity(), CancelFocusUserParam(postUserId), object : ResponseCallBack {
            override fun onSuccess(responseStr: String) {
                changeFocusUserInList(item.postUserId!!)
                sendFocusEvent()
            }

            override fun onFail(code: Int, errorMsg: String) {
                Toast.makeText(requireActivity(), errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun sendFocusEvent() {
        post(OperateFocusEvent())
    }

    private fun changeFocusUserInList(userId: String) {
        for (e in list) {
            if (TextUtils.equals(e.postUserId, userId)) {
                // Every post by the same author is toggled, since one author can have several
                // posts in the list; e.g. three posts by one user all flip from "0" to "1".
                e.bIsFocused = if (TextUtils.equals(e.bIsFocused, "1")) "0" else "1"
            }
        }
        // A full refresh is used because the affected rows can be anywhere in the list.
        flowerbedPostAdapter.notifyDataSetChanged()
    }

    private fun likePost(position: Int) {
        val item = list[position]
        val postId = item.postId!!
        HttpRequest.httpGet(requireActivity(), DashboardListItemPraiseParam(postId), object : ResponseCallBack {
            override fun onSuccess(responseStr: String) {
                // The response is parsed directly with Gson rather than TurnDataUtil; a null
                // result leaves the row unchanged.
                val result = Gson().fromJson(responseStr, FlowerbedPraiseResultBean::class.java)
                if (result != null) {
                    changeLikeInList(position, result)
                }
            }

            override fun onFail(code: Int, errorMsg: String) {
                Toast.makeText(requireActivity(), errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Linear scan returning the first post with that id, or -1 when none matches.
     */
    private fun getPositionInListById(postId: String): Int {
        for (i in 0 until list.size) {
            if (TextUtils.equals(postId, list[i].postId)) {
                return i
            }
        }
        return -1
    }

    private fun changeLikeInList(position: Int, result: FlowerbedPraiseResultBean) {
        val item = list[position]
        // The praised flag is flipped locally, while the count is always taken from the server
        // result.
        if (TextUtils.equals(item.bIsPraised, "1")) {
            item.bIsPraised = "0"
        } else {
            item.bIsPraised = "1"
        }
        item.praiseCount = result.praiseCount
        var position = position
        // Converts the list index to an adapter position: index 3 becomes adapter item 4 when a
        // header is present.
        if (flowerbedPostAdapter.hasHeader) {
            position++
        }
        flowerbedPostAdapter.notifyItemChanged(position)
    }

    private fun setEmpty(isShow: Boolean) {
        if (isShow) {
            // A ViewStub can be inflated only once and leaves the view tree afterwards, so the
            // inflated view is kept and later calls only toggle its visibility.
            if (!this::emptyView.isInitialized) {
                emptyView = requireView().findViewById<ViewStub>(R.id.viewStubEmpty).inflate()
            }
            val tips = requireView().findViewById<TextView>(R.id.tvEmptyDescription)
            // The same empty-state text is set on every call, whatever the tab.
            tips.text = getString(R.string.try_another_keyword)
            emptyView.visibility = View.VISIBLE
        } else {
            if (this::emptyView.isInitialized) {
                emptyView.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Sentinel TabType for the recommended selection tab; it is sent nowhere as a tabId
         * because getListData routes it to getSelectionData.
         */
        val TAB_FLOWER_SELECTION = -1
        fun getFragment(type: Int = TAB_FLOWER_SELECTION, userId: String? = null): FlowerbedPostFrag {
            val flowerbedPostFrag = FlowerbedPostFrag()
            flowerbedPostFrag.TabType = type
            // userId stays uninitialised when null, which is what steers getPostData to the
            // general dashboard request.
            if (userId != null) {
                flowerbedPostFrag.userId = userId
            }
            return flowerbedPostFrag
        }

        fun getFragment(topic: FlowerbedTopicBean): FlowerbedPostFrag {
            val flowerbedPostFrag = FlowerbedPostFrag()
            // The topic type with a topicBean gives a topic-detail header and restricts posts to
            // topic.id.
            flowerbedPostFrag.TabType = GlobalValues.FORUM_TYPE_TOPIC
            flowerbedPostFrag.topicBean = topic
            return flowerbedPostFrag
        }

        fun getFragment(searchKeyword: String): FlowerbedPostFrag {
            val flowerbedPostFrag = FlowerbedPostFrag()
            // Search results use the FORUM_TYPE_HUAXIU tab with the keyword added to the dashboard
            // request.
            flowerbedPostFrag.TabType = GlobalValues.FORUM_TYPE_HUAXIU
            flowerbedPostFrag.searchKeyword = searchKeyword
            return flowerbedPostFrag
        }
    }

    private fun jumpPicDetail(firstPosition: Int, secondPosition: Int) {
        val imageUrl = ArrayList<String>()
        // Throws if the tapped post has no parsed images; each image name is turned into a full
        // URL with URL_GET_PATH.
        val urlName = list[firstPosition].realPostImage!!
        for (e in urlName) {
            imageUrl.add(GlobalValues.URL_GET_PATH + e)
        }
        val xyMap = HashMap<Int, FloatArray>()
        // Every image index gets a zero coordinate pair, e.g. three images give keys 0, 1 and 2
        // each mapped to [0f, 0f].
        for (i in 0 until list[firstPosition].realPostImage!!.size) {
            val xy = FloatArray(2)
            xy[0] = 0f
            xy[1] = 0f
            xyMap[i] = xy
        }
        val intent: Intent
        intent = Intent(requireActivity(), Second2Activity::class.java)
        intent.putStringArrayListExtra("image_urls", imageUrl)
        // secondPosition is the tapped image's index within the post, so the viewer opens on that
        // image.
        intent.putExtra("image_position", secondPosition)
        intent.putExtra("xyMap", xyMap)
        startActivity(intent)
    }

}
