/*
 * Shows a paged list of reply messages inside a pull-to-refresh layout, loading the first page
 * lazily and further pages on scroll. initView wires the refresh layout and the recycler;
 * onLazyLoad then calls getData, which sends lastId as the paging cursor. On success, each item's
 * image_ids JSON is parsed into realPostImage, and fillData appends the page and moves lastId to
 * the last item's msg_id. A pull-to-refresh resets lastId to "0", which makes fillData clear the
 * list first. Tapping an item opens the detail screen for its thread_id.
 */
package com.example.yizhihui.function.profile

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseLazyFragment
import com.example.yizhihui.bean.ProfileCommentMessageBean
import com.example.yizhihui.function.adapter.ProfileReplyMessageAdapter
import com.example.yizhihui.function.huatan.FlowerbedPostDetailAct
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetCommentMessageListParam
import com.example.yizhihui.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ProfileReplyMessageFrag : BaseLazyFragment() {
    companion object {
        fun getFragment(): ProfileReplyMessageFrag {
            return ProfileReplyMessageFrag()
        }
    }

    /**
     * Paging cursor: "0" asks for the first page, and any other value is the msg_id of the last
     * loaded item.
     */
    private var lastId = "0"
    private lateinit var adapter: ProfileReplyMessageAdapter
    /**
     * The adapter holds this same list, so it is changed in place and each change is followed by a
     * notify call.
     */
    private lateinit var list: ArrayList<ProfileCommentMessageBean>
    /**
     * Inflated from the ViewStub the first time the empty state is shown; the isInitialized checks
     * in setEmpty guard both branches.
     */
    private lateinit var emptyView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_profile_message, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // onCreateView has already returned the layout, so the view!! lookups in initView find
        // their views.
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onLazyLoad() {
        initData()
    }

    private fun initView() {
        initSmartRefresh()
        initRecycler()
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        HttpRequest.httpGet(activity!!, GetCommentMessageListParam().apply {
            lastId = this@ProfileReplyMessageFrag.lastId
        }, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // The response can arrive after the view is destroyed, and the view!! lookups that
                // follow would then throw.
                if (view == null) return
                finishSmartRefresh()
                val data = TurnDataUtil.turnToList(response, ProfileCommentMessageBean::class.java)
                // A null parse result leaves the list and the load-more setting as they were,
                // though the spinners are already stopped.
                if (data != null) {
                    rebuildData(data)
                    fillData(data)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                if (view == null) return
                finishSmartRefresh()
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Items whose image_ids is null, empty or fails to parse keep their current realPostImage.
     */
    private fun rebuildData(data: MutableList<ProfileCommentMessageBean>) {
        data.forEach {
            it.image_ids?.let { ids ->
                if (!TextUtils.isEmpty(ids)) {
                    TurnDataUtil.turnToList(ids, String::class.java)?.let { list ->
                        it.realPostImage = list
                    }
                }
            }
        }
    }

    private fun fillData(data: MutableList<ProfileCommentMessageBean>) {
        // lastId is still the cursor that was sent. For example, after a refresh with 20 items
        // shown, the 20 are cleared, the new 10 are inserted at 0, and lastId becomes the tenth
        // item's msg_id.
        if (TextUtils.equals(lastId, "0")) {
            list.clear()
            adapter.notifyDataSetChanged()
        }
        if (data.isNotEmpty()) {
            setEmpty(false)
            lastId = data[data.size - 1].msg_id!!
            val startIndex = list.size
            list.addAll(data)
            adapter.notifyItemRangeInserted(startIndex, data.size)
        } else {
            // An empty later page keeps the loaded items, so the empty view appears only when
            // nothing is loaded.
            if (list.isEmpty()) {
                setEmpty(true)
            }
        }
        // Load-more is turned off after an empty page, and a refresh that returns data turns it
        // back on.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setEnableLoadMore(data.isNotEmpty())
    }

    private fun finishSmartRefresh() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
    }

    private fun setEmpty(isShow: Boolean) {
        if (isShow) {
            if (!this::emptyView.isInitialized) {
                emptyView = view!!.findViewById<ViewStub>(R.id.viewStubEmpty).inflate()
            }
            emptyView.visibility = View.VISIBLE
        } else {
            if (this::emptyView.isInitialized) {
                emptyView.visibility = View.GONE
            }
        }
    }

    private fun initSmartRefresh() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            lastId = "0"
            getData()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnLoadMoreListener {
                getData()
            }
    }

    private fun initRecycler() {
        list = ArrayList()
        val linearLayout = LinearLayoutManager(this.context)
        view!!.findViewById<RecyclerView>(R.id.rcProfileMessage).layoutManager =
            linearLayout
        adapter = ProfileReplyMessageAdapter(context!!, list)
        adapter.setItemClickCallBack(object : ItemClickCallBack {
            // position indexes list directly, so it relies on the adapter showing list in the same
            // order.
            override fun onClick(view: View, position: Int) {
                this@ProfileReplyMessageFrag.activity!!.apply {
                    FlowerbedPostDetailAct.start(this, list[position].thread_id!!)
                }
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rcProfileMessage).adapter = adapter
    }
}
