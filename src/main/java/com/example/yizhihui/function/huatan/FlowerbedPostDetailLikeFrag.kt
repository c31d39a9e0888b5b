/*
 * Shows a paged list of the users who liked a post, inside a lazily loaded fragment. The factory
 * stores the post id and post bean both in fields and in the arguments bundle, and onCreateView
 * restores them from there. onActivityCreated registers the event bus and builds the recycler, and
 * the lazy load then fetches the first page. fillData appends each response, moves the lastId
 * cursor forward and recomputes canLoadMore from the post's praise count. A like event resets the
 * cursor to "0" so the next response replaces the list, and the parent calls onParentScroll to
 * request the following page.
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
import com.example.yizhihui.bean.FlowerbedPostLikeBean
import com.example.yizhihui.event.OperateLikePostEvent
import com.example.yizhihui.function.adapter.FlowerbedPostDetailLikeAdapter
import com.example.yizhihui.function.profile.UserDetailAct
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetPostPraiseListParam
import com.example.yizhihui.utils.TurnDataUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FlowerbedPostDetailLikeFrag : BaseLazyFragment() {

    private lateinit var postId: String
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var list: ArrayList<FlowerbedPostLikeBean>
    private lateinit var adapter: FlowerbedPostDetailLikeAdapter

    /**
     * "0" marks the first page, and fillData clears the list while the cursor still holds it.
     * After each non-empty page it holds the id of the last loaded item.
     */
    private var lastId = "0"
    private var canLoadMore = true
    /**
     * onParentScroll sets this flag and both callbacks clear it, so scrolling cannot start a
     * second page request while one is pending. The lazy-load and like-event requests do not set
     * it.
     */
    private var isLoading = false

    private lateinit var defaultPostBean: FlowerbedPostBean

    companion object{
        fun getFragment(postId: String, defaultPostBean: FlowerbedPostBean): FlowerbedPostDetailLikeFrag {
            val frag = FlowerbedPostDetailLikeFrag()
            frag.postId = postId
            frag.defaultPostBean = defaultPostBean
            frag.arguments = Bundle().apply { putString("postId", postId); putParcelable("defaultPostBean", defaultPostBean) }
            return frag
        }
    }

    override fun onLazyLoad() {
        initData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Rebuilds the fields from arguments, so a fragment recreated by the system without the
        // factory still has its post id and bean.
        arguments?.let { postId = it.getString("postId")!!; defaultPostBean = it.getParcelable("defaultPostBean")!! }
        return inflater.inflate(R.layout.frag_flowerbed_post_detail_comment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // initView calls view!!, so it relies on onCreateView having already returned the inflated
        // layout.
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    private fun initView(){
        registerEventBus()
        initRecycler()
    }

    private fun initData(){
        getPraiseList()
    }

    private fun initRecycler(){
        layoutManager = LinearLayoutManager(context)
        list = ArrayList()
        adapter = FlowerbedPostDetailLikeAdapter(context!!, list)
        adapter.setItemClickCallback(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // position indexes the same list instance the adapter was built with, so a click
                // maps directly to that liker's user id.
                UserDetailAct.start(activity!!, list[position].user_id!!)
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rcComment).apply {
            layoutManager = this@FlowerbedPostDetailLikeFrag.layoutManager
            adapter = this@FlowerbedPostDetailLikeFrag.adapter
        }
    }

    //获取点赞列表
    private fun getPraiseList(){
        GetPostPraiseListParam(postId = postId).apply {
            this.lastId = this@FlowerbedPostDetailLikeFrag.lastId
            HttpRequest.httpGet(activity!!, this, object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    isLoading = false
                    val list = TurnDataUtil.turnToList(response, FlowerbedPostLikeBean::class.java)
                    if(list != null){
                        fillData(list)
                    }
                }

                override fun onFail(code: Int, errorMessage: String) {
                    isLoading = false
                    Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    private fun fillData(data: List<FlowerbedPostLikeBean>){
        // While the cursor is still "0" the old rows are dropped, so a refresh after a like
        // replaces the list instead of appending to it.
        if(TextUtils.equals(lastId, "0")){
            list.clear()
            adapter.notifyDataSetChanged()
        }
        if(!data.isNullOrEmpty()){
            val lastSize = list.size
            lastId = data[data.size - 1].id!!
            list.addAll(data)
            adapter.notifyItemRangeInserted(lastSize, data.size)
        }
        // Example: with praiseCount "25" and 20 rows loaded, canLoadMore is true. Once the next
        // page brings the total to 25, it becomes false. The count comes from the bean passed in,
        // not from the response.
        canLoadMore = list.size < defaultPostBean.praiseCount!!.toInt()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedOperateLikePostEvent(event: OperateLikePostEvent){
        lastId = "0"
        getPraiseList()
    }

    fun onParentScroll(){
        val lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
        // Only a completely visible last row triggers loading. For example, with 20 items,
        // position 19 must be fully on screen.
        if(lastCompletelyVisibleItemPosition == layoutManager.itemCount - 1 && canLoadMore && !isLoading){
            isLoading = true
            getPraiseList()
        }
    }
}
