/*
 * Shows a paged list of system messages. Views are wired when the activity is created, and the
 * first fetch waits for the lazy-load callback. Pull-to-refresh and load-more then trigger further
 * fetches. Each fetch sends lastId as a cursor; on success it stops both indicators, asks the
 * hosting ProfileMessageAct to refresh its unread count, and appends the page to the list the
 * adapter shows. lastId moves to the id of the last item received and goes back to "0" on refresh.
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
import com.example.yizhihui.bean.SystemInfoBean
import com.example.yizhihui.function.adapter.SystemInfoAdapter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.GetSystemInfoParam
import com.example.yizhihui.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ProfileSystemMessageFrag : BaseLazyFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_profile_message, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // initView runs before super.onActivityCreated, so the recycler, adapter and listeners are
        // set up before the base class continues.
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onLazyLoad() {
        initData()
    }


    private fun initView() {
        initRecycler()
        initSmartRefresh()
    }

    private fun initData() {
        getData()
    }

    // "0" requests the first page and clears the current list
    internal var lastId = "0"

    private fun getData() {
        //获取系统消息
        val param = GetSystemInfoParam()
        param.lastId = lastId
        HttpRequest.httpGet(activity!!, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                finishSmartRefresh()
                val list = TurnDataUtil.turnToList(response, SystemInfoBean::class.java)
                // A null parse leaves the list and lastId unchanged, although the indicators have
                // already been finished above.
                if (list != null) {
                    refreshAct()
                    fillData(list!!)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishSmartRefresh()
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun refreshAct() {
        (activity as ProfileMessageAct).refreshUnreadMessage()
    }

    private fun fillData(data: List<SystemInfoBean>) {

        // Clearing before appending makes a refresh replace the old pages instead of adding to
        // them.
        if (TextUtils.equals("0", lastId)) {
            list.clear()
            adapter.notifyDataSetChanged()
        }
        if (!data.isNullOrEmpty()) {
            setEmpty(false)
            // For a page with ids 9, 8, 7, lastId becomes "7", and the next load-more sends "7".
            lastId = data!![data!!.size - 1].id
            val start = list.size
            list.addAll(data)
            adapter.notifyItemRangeInserted(start, data.size)
        } else {
            // The empty view shows only when nothing is listed, so an empty later page keeps
            // earlier items visible.
            if (list.isEmpty()) {
                setEmpty(true)
            }
        }
        // Load-more stays enabled only while the latest page had items; a refresh that returns
        // items enables it again.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(data?.isNullOrEmpty() != true)
    }

    private fun finishSmartRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
    }

    internal lateinit var emptyView: View
    /**
     * emptyView is inflated from the ViewStub once, on first show; hiding it before that does
     * nothing.
     */
    private fun setEmpty(isShow: Boolean) {
        if (isShow) {
            if (!this::emptyView.isInitialized) {
                val viewStub = requireView().findViewById<ViewStub>(R.id.viewStubEmpty)
                emptyView = viewStub.inflate()
            }
            emptyView.visibility = View.VISIBLE
        } else {
            if (this::emptyView.isInitialized) {
                emptyView.visibility = View.GONE
            }
        }
    }

    private fun initSmartRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            // With lastId at "0", fillData clears the list when the response arrives.
            lastId = "0"
            getData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadMoreListener {
            // Load-more keeps the current lastId, so it continues from the last item received.
            getData()
        }
    }

    private fun initRecycler() {
        // The adapter holds this same list, so fillData changes it in place and then notifies the
        // adapter.
        list = ArrayList()
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rcProfileMessage).layoutManager = layoutManager
        adapter = SystemInfoAdapter(context!!, list)
        requireView().findViewById<RecyclerView>(R.id.rcProfileMessage).adapter = adapter
    }


    private lateinit var adapter: SystemInfoAdapter
    private lateinit var list: ArrayList<SystemInfoBean>

    companion object {
        fun getFragment(): ProfileSystemMessageFrag {
            return ProfileSystemMessageFrag()
        }
    }
}
