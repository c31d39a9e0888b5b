/*
 * Shows one post's comments as a paged list inside the post detail screen, and loads the first
 * page lazily through onLazyLoad. getFragment puts the post id and post bean into the arguments,
 * and onCreateView reads them back. In onActivityCreated, initView runs registerEventBus and
 * builds the recycler. Pages are fetched with lastId as a cursor: "0" restarts from the top, and
 * any other value is the id of the last comment received. The parent activity calls onParentScroll
 * to ask for more, and receives reply and delete-count requests.
 */
package com.example.yizhihui.function.huatan

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseLazyFragment
import com.example.yizhihui.bean.FlowerbedPostBean
import com.example.yizhihui.bean.FlowerbedPostCommentBean
import com.example.yizhihui.event.OperateFirstCommentEvent
import com.example.yizhihui.event.OperateSecondCommentEvent
import com.example.yizhihui.function.adapter.FlowerbedPostDetailCommentAdapter
import com.example.yizhihui.function.profile.UserDetailAct
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.DelPostCommentParam
import com.example.yizhihui.param.GetPostCommentListParam
import com.example.yizhihui.utils.TurnDataUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 帖子 评论 列表
 */

class FlowerbedPostDetailCommentFrag : BaseLazyFragment() {
    private lateinit var postId: String
    private lateinit var defaultPostBean: FlowerbedPostBean
    lateinit var parentActivity: FlowerbedPostDetailAct
    private lateinit var list: ArrayList<FlowerbedPostCommentBean>
    private lateinit var adapter: FlowerbedPostDetailCommentAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * "0" marks the first page, and fillComment clears the list whenever it still holds "0".
     */
    private var lastId: String = "0"
    /**
     * Recomputed after every page by comparing the loaded count with the post's commentCount.
     */
    private var canLoadMore = true
    /**
     * Set true before each request and false in both callbacks, so onParentScroll cannot start a
     * second request while one is pending.
     */
    private var isLoading = false

    // 操作二级评论
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedOperateSecondCommentEvent(event: OperateSecondCommentEvent) {
        refreshData()
    }

    // 操作一级评论
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedOperateFirstCommentEvent(event: OperateFirstCommentEvent) {
        refreshData()
    }

    /**
     * Resetting the cursor makes the next fillComment clear the list, so the whole list is
     * replaced instead of appended to.
     */
    private fun refreshData() {
        lastId = "0"
        getPostCommentList()
    }

    // 帖子详情滚动到底部回调
    fun onParentScroll() {
        // With 20 items, the next page is requested only once position 19 is completely visible
        // and no request is pending.
        val lastVisibleItemPosition = layoutManager
                .findLastCompletelyVisibleItemPosition()
        if (lastVisibleItemPosition == layoutManager.itemCount - 1 && canLoadMore && !isLoading) {
            getPostCommentList()
        }
    }

    override fun onLazyLoad() {
        initData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both `!!` throw if either key is missing, so the fragment must be built through
        // getFragment.
        arguments?.let { postId = it.getString("postId")!!; defaultPostBean = it.getParcelable("defaultPostBean")!! }
        return inflater.inflate(R.layout.frag_flowerbed_post_detail_comment, container, false)
    }

    /**
     * initRecycler uses `view!!`, which is set here because onCreateView has already returned the
     * inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    private fun initView() {
        registerEventBus()
        initRecycler()
    }

    private fun initData() {
        getPostCommentList()
    }

    private fun initRecycler() {
        layoutManager = LinearLayoutManager(context)
        list = ArrayList()
        adapter = FlowerbedPostDetailCommentAdapter(context!!, list)
        // Positions index the field list. Any view other than these three ids opens the
        // second-level reply screen for that comment.
        adapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    R.id.ivUserHead -> UserDetailAct.start(activity!!, list[position].user_id!!)
                    R.id.btnDelete -> deleteComment(position)
                    R.id.btnComment -> writeComment(list[position])
                    else -> SecondApplyAct.start(activity!!, postId, list[position])
                }
            }

        })
        val rc = view!!.findViewById<RecyclerView>(R.id.rcComment)
        rc.layoutManager = layoutManager
        rc.adapter = adapter
    }

    private fun getPostCommentList() {
        val param = GetPostCommentListParam(postId)
        param.lastId = lastId
        isLoading = true
        HttpRequest.httpGet(activity!!, param,
                object : ResponseCallBack {
                    override fun onSuccess(response: String) {
                        isLoading = false
                        // This local list shadows the field; only fillComment changes the field.
                        val list = TurnDataUtil.turnToList(response, FlowerbedPostCommentBean::class.java)
                        // A null parse result leaves the current list and cursor untouched.
                        list?.let { fillComment(it) }
                    }

                    override fun onFail(code: Int, errorMessage: String) {
                        isLoading = false
                        Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun fillComment(data: List<FlowerbedPostCommentBean>) {
        if (TextUtils.equals(lastId, "0")) {
            list.clear()
            adapter.notifyDataSetChanged()
        }
        if (!data.isEmpty()) {
            val prePosition = list.size
            // An empty page keeps the previous cursor and adds nothing.
            lastId = data[data.size - 1].id!!
            list.addAll(data)
            adapter.notifyItemRangeInserted(prePosition, data.size)
        }
        // With commentCount "25", 20 loaded gives true and 25 gives false. parseInt throws if the
        // count is not numeric.
        canLoadMore = list.size < Integer.parseInt(defaultPostBean.commentCount!!)
    }

    /**
     * On success the comment is not removed from the list here; only the decremented count goes to
     * the parent.
     */
    private fun deleteComment(position: Int) {
        val bean = list[position]
        HttpRequest.httpGet(activity!!,
                DelPostCommentParam(postId, bean.id!!),
                object : ResponseCallBack {
                    override fun onSuccess(response: String) {
                        deleteCommentNum()
                    }

                    override fun onFail(code: Int, errorMessage: String) {
                        Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    // 写评论
    private fun writeComment(item: FlowerbedPostCommentBean) {
        // The host is cast on first use and cached, and the cast throws if the host is another
        // activity.
        if (!this::parentActivity.isInitialized)
            parentActivity = activity!! as FlowerbedPostDetailAct
        parentActivity.showWriteCommentDialog(item)
    }

    private fun deleteCommentNum() {
        if (!this::parentActivity.isInitialized)
            parentActivity = activity!! as FlowerbedPostDetailAct
        // The count comes from the bean passed in at creation, e.g. "12" sends "11" to the parent.
        val num = Integer.parseInt(defaultPostBean.commentCount!!)
        parentActivity.refreshCommentNum((num - 1).toString())
    }

    companion object {

        // 返回Fragment
        fun getFragment(postId: String, defaultPostBean: FlowerbedPostBean): FlowerbedPostDetailCommentFrag {
            // The fields are also set directly, but onCreateView overwrites them from the
            // arguments, which survive fragment recreation.
            val frag = FlowerbedPostDetailCommentFrag()
            frag.postId = postId
            frag.defaultPostBean = defaultPostBean
            frag.arguments = Bundle().apply { putString("postId", postId); putParcelable("defaultPostBean", defaultPostBean) }
            return frag
        }
    }

}
