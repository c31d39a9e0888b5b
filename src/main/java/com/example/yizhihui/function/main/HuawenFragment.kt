/*
 * Shows a paged list of forum posts for one fixed tab type, either for every user or, when a user
 * id was given, for that user only. Pull-to-refresh resets a last-post-id cursor to "0" and
 * load-more keeps it. getPostData then sends the cursor with the request, and fillData appends the
 * page and moves the cursor to the last post's id. Post-sent and post-deleted events from EventBus
 * start a refresh. Tapping a row opens the post's detail or its author's profile.
 */
package com.example.yizhihui.function.main

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseLazyFragment
import com.example.yizhihui.bean.FlowerbedPostBean
import com.example.yizhihui.event.DeletePostEvent
import com.example.yizhihui.event.SendPostSucEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.FlowerbedPostHuawenAdapter
import com.example.yizhihui.function.huatan.FlowerbedPostDetailAct
import com.example.yizhihui.function.profile.UserDetailAct
import com.example.yizhihui.httpUtils.BaseParameter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetDashboardListItemParam
import com.example.yizhihui.param.GetUserDashboardListItemParam
import com.example.yizhihui.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.ArrayList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 花问
 */
class HuawenFragment : BaseLazyFragment() {
    /**
     * Sent as the tabId string with every list request, so this fragment only ever asks for this
     * one tab type.
     */
    private val curTabType = GlobalValues.FORUM_TYPE_HUAWEN

    private lateinit var flowerbedPostAdapter: FlowerbedPostHuawenAdapter
    private lateinit var list: ArrayList<FlowerbedPostBean>
    /**
     * Stays uninitialized unless getFragment was given a non-null id, and getPostData uses
     * isInitialized to choose between the per-user and the general list request.
     */
    private lateinit var userId: String

    /**
     * Paging cursor: "0" asks for the first page and makes fillData clear the list, and any other
     * value is the id of the last post already shown, so the server returns what follows it.
     */
    private var mLastPostID = "0"

    companion object {
        val TAB_FLOWER_SELECTION = -1
        var mHuawenMsgHandler: Handler? = null
        val TAG = HuawenFragment::class.java.simpleName

        /**
         * A null userId leaves the lateinit field unset, which makes this fragment load the
         * general list rather than one user's posts.
         */
        fun getFragment(type: Int = TAB_FLOWER_SELECTION, userId: String? = null): HuawenFragment {
            val fragment = HuawenFragment()
            if (userId != null) {
                fragment.userId = userId
            }
            return fragment
        }

        /**
         * Builds a fragment without a user id, so it loads the general list.
         */
        fun newInstance(): HuawenFragment {
            return HuawenFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_huawen, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs after onCreateView, so the layout already exists for the view!! lookups, and it
        // runs before the base class's own onActivityCreated.
        initViewAndEvent()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onLazyLoad() {
        // Loads the first page, because mLastPostID still holds "0" at this point.
        initData()
    }

    //发帖成功事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: SendPostSucEvent) {
        Log.i(TAG, "onReceivedEvent =========================")
        // autoRefresh fires the OnRefreshListener set in initSmartRefresh, which resets the cursor
        // to "0" and reloads, so the new post appears on a fresh first page.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuawen).autoRefresh()
    }

    //删帖成功事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: DeletePostEvent) {
        // Reloads from the first page, so the deleted post drops out of the list.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuawen).autoRefresh()
    }

    /**
     * 初始化相关事件
     */
    private fun initViewAndEvent() {
        // The four filter labels only restyle themselves when tapped, and the request parameters
        // are not touched.
        view!!.findViewById<TextView>(R.id.tv_question_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showQuestionALL()
            }
        })
        view!!.findViewById<TextView>(R.id.tv_question_latest).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showQuestionLatest()
            }
        })
        view!!.findViewById<TextView>(R.id.tv_question_popular).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showQuestionPopular()
            }
        })
        view!!.findViewById<TextView>(R.id.tv_question_not_resolved).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showQuestionNotResolved()
            }
        })
        // The EventBus subscription is registered here, and the two @Subscribe handlers need it
        // before they receive anything.
        registerEventBus()
        initSmartRefresh()
        initRecycler()
    }

    private fun initSmartRefresh() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuawen).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // The cursor must go back to "0" before the request, so that fillData clears the
                // old rows instead of appending to them.
                mLastPostID = "0"
                getPostData()
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuawen).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
          // Keeps the current cursor, so the request asks for posts after the last one shown.
          getPostData()
            }
        })
    }

    /**
     * Called on both success and failure of a request, so the layout's refresh or load-more
     * spinner stops either way.
     */
    private fun finishRefresh() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuawen).finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuawen).finishLoadMore()
    }

    private fun initRecycler() {
        // The same ArrayList instance is handed to the adapter, so the position given to the click
        // callback indexes straight into it.
        list = ArrayList<FlowerbedPostBean>()
        val manager = LinearLayoutManager(context)
        flowerbedPostAdapter = FlowerbedPostHuawenAdapter(context!!, list)
        val rvHuawen = view!!.findViewById<RecyclerView>(R.id.rv_huawen)
        rvHuawen.setLayoutManager(manager)
        rvHuawen.setAdapter(flowerbedPostAdapter)
        flowerbedPostAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    // The image, action row and text of a post all open its detail screen, keyed
                    // by postId.
                    R.id.line_huawen_image,R.id.line_three_function,R.id.tv_huawen_text->{
                        FlowerbedPostDetailAct.start(activity!!,list[position].postId.toString())
                    }
                    R.id.line_write_comment ->{
                        FlowerbedPostDetailAct.start(activity!!,list[position].postId.toString())
                    }
                    // The avatar and the user name open the author's profile, keyed by postUserId.
                    R.id.img_huawen_person,R.id.tv_huawen_user_name->{
                        UserDetailAct.start(activity!!,list[position].postUserId.toString())
                    }
                }
            }
        })
    }

    private fun initData() {
        getPostData()
    }

    /**
     * 获取贴子数据
     * 刷新数据
     */
    private fun getPostData() {
        // With a user id, the request is the per-user list. Without one, it is the general
        // dashboard list. Both carry the same tabId and lastId.
        if (this::userId.isInitialized) {
            val postParameter = GetUserDashboardListItemParam(userId)
            postParameter.tabId = curTabType.toString()
            postParameter.lastId = mLastPostID
            requestHttp(postParameter)
        } else {
            val postParameter = GetDashboardListItemParam()
            postParameter.tabId = curTabType.toString()
            postParameter.lastId = mLastPostID
            requestHttp(postParameter)
        }
    }

    private fun requestHttp(postParameter: BaseParameter) {
        // Tied to the hosting activity through activity!!, so it must be called while the fragment
        // is attached.
        HttpRequest.httpGet(activity!!,postParameter,object : ResponseCallBack {
            override fun onSuccess(response: String) {
                finishRefresh()
                val posts: List<FlowerbedPostBean>? = TurnDataUtil.turnToList(response, FlowerbedPostBean::class.java)
                // If the response does not parse into a list, nothing is filled: the rows, the
                // cursor and the load-more flag all stay as they were.
                posts?.let { fillData(it) }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishRefresh()
                // Shows the server's error message, and the current list is kept.
                val toast = Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    /**
     * A first page replaces the rows, and any later page is appended behind them.
     */
    private fun fillData(data: List<FlowerbedPostBean>) {
        // The cursor is still "0" only for a first page, so the old rows are cleared and the
        // adapter is told before any new rows are added.
        if (TextUtils.equals(mLastPostID,"0")) {
            list.clear()
            flowerbedPostAdapter.notifyDataSetChanged()
        }
        if (data.isNotEmpty()) {
            // Advances the cursor to the last post's id. postId must be non-null here, or the !!
            // throws.
            mLastPostID = data[data.size - 1].postId!!
            // Example: with 10 rows shown and 5 received, startPosition is 10 and rows 10 to 14
            // are announced as inserted.
            val startPosition = list.size
            list.addAll(data)
            flowerbedPostAdapter.notifyItemRangeInserted(startPosition, data.size)
        }
        // An empty page turns load-more off, and a later non-empty page, such as one from a
        // refresh, turns it back on.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuawen).setEnableLoadMore(!data.isNullOrEmpty())
    }

    /**
     * Each of the four show methods marks one label as selected, bold at 13sp, and sets the other
     * three to normal at 11sp.
     */
    private fun showQuestionALL(){
        view!!.findViewById<TextView>(R.id.tv_question_all).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.tv_question_latest).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_popular).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_not_resolved).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_all).setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        view!!.findViewById<TextView>(R.id.tv_question_latest).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        view!!.findViewById<TextView>(R.id.tv_question_popular).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        view!!.findViewById<TextView>(R.id.tv_question_not_resolved).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
    }
    /**
     * Selects the "latest" label: it becomes bold at 13sp and the other three normal at 11sp.
     */
    private fun showQuestionLatest(){
        view!!.findViewById<TextView>(R.id.tv_question_all).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_latest).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.tv_question_popular).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_not_resolved).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_all).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        view!!.findViewById<TextView>(R.id.tv_question_latest).setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        view!!.findViewById<TextView>(R.id.tv_question_popular).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        view!!.findViewById<TextView>(R.id.tv_question_not_resolved).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
    }
    /**
     * Selects the "popular" label in the same bold 13sp style and resets the others to normal
     * 11sp.
     */
    private fun showQuestionPopular(){
        view!!.findViewById<TextView>(R.id.tv_question_all).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_latest).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_popular).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.tv_question_not_resolved).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_all).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        view!!.findViewById<TextView>(R.id.tv_question_latest).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        view!!.findViewById<TextView>(R.id.tv_question_popular).setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        view!!.findViewById<TextView>(R.id.tv_question_not_resolved).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
    }
    /**
     * Selects the "not resolved" label in the same style and resets the other three to normal
     * 11sp.
     */
    private fun showQuestionNotResolved(){
        view!!.findViewById<TextView>(R.id.tv_question_all).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_latest).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_popular).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.tv_question_not_resolved).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.tv_question_all).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        view!!.findViewById<TextView>(R.id.tv_question_latest).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        view!!.findViewById<TextView>(R.id.tv_question_popular).setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        view!!.findViewById<TextView>(R.id.tv_question_not_resolved).setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
    }
}
