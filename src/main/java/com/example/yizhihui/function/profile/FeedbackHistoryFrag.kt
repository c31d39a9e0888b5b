/*
 * Lists feedback history of one type with pull-to-refresh and cursor paging. getFragment stores
 * the type on the field and in the arguments, and onCreateView reads it back from the arguments,
 * so a fragment restored by the framework keeps it. onCreateView only builds the list and
 * listeners; the first fetch waits for onLazyLoad. Every fetch sends lastId, and fillData treats
 * "0" as a new first page and anything else as a page to append.
 */
package com.example.yizhihui.function.profile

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
import com.example.yizhihui.bean.FeedbackHistoryBean
import com.example.yizhihui.function.adapter.FeedbackHistoryAdapter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetFeedbackListParam
import com.example.yizhihui.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class FeedbackHistoryFrag : BaseLazyFragment() {
    companion object {
        fun getFragment(type: Int): FeedbackHistoryFrag {
            val feedbackHistoryFrag = FeedbackHistoryFrag()
            feedbackHistoryFrag.type = type
            val bundle = Bundle()
            bundle.putInt("type", type)
            feedbackHistoryFrag.arguments = bundle
            return feedbackHistoryFrag
        }
    }

    /**
     * Used when the arguments carry no "type" key.
     */
    var type = GetFeedbackListParam.TO_REPLY
    /**
     * Paging cursor: "0" asks for the first page, and after each non-empty page it becomes the id
     * of that page's last item.
     */
    private var lastId = "0"
    private lateinit var feedbackHistoryAdapter: FeedbackHistoryAdapter
    private lateinit var rcFeedbackHistory: RecyclerView
    private lateinit var list: ArrayList<FeedbackHistoryBean>
    private lateinit var smartRefresh: SmartRefreshLayout
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        type = arguments?.getInt("type", type) ?: type
        val view = inflater.inflate(R.layout.frag_feedback_history, container, false)
        initView(view, savedInstanceState)
        return view
    }

    override fun onLazyLoad() {
        initData()
    }

    private fun initView(view: View, savedInstanceState: Bundle?) {
        rcFeedbackHistory = view.findViewById(R.id.rcFeedbackHistory)
        smartRefresh = view.findViewById(R.id.smartRefresh)
        initRecycler()



        // Resetting the cursor before fetching makes fillData clear the old rows when the reply
        // arrives.
        smartRefresh.setOnRefreshListener {
            lastId = "0"
            getData()
        }
        // Keeps the cursor, so the request asks for the items after the last one already shown.
        smartRefresh.setOnLoadMoreListener {
            getData()
        }

    }

    private fun initData() {
        getData()
    }

    /**
     * Called from both success and failure, so the indicator stops whichever gesture started the
     * request.
     */
    private fun finishSmartRefresh() {
        smartRefresh.finishRefresh()
        smartRefresh.finishLoadMore()
    }

    private fun getData() {
        val getFeedbackListParam = GetFeedbackListParam()
        getFeedbackListParam.lastId = lastId
        getFeedbackListParam.type = type
        // activity!! throws if the fragment is detached when a fetch starts.
        HttpRequest.httpGet(activity!!, getFeedbackListParam, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                finishSmartRefresh()
                // A null parse result skips fillData, leaving the rows and the load-more setting
                // as they were.
                TurnDataUtil.turnToList<FeedbackHistoryBean>(response, FeedbackHistoryBean::class.java)
                        ?.let {
                            fillData(it)
                        }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishSmartRefresh()
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillData(data: List<FeedbackHistoryBean>) {
        // Only the first page clears; with lastId "57", new rows are appended below the existing
        // ones.
        if (TextUtils.equals(lastId, "0")) {
            list.clear()
            feedbackHistoryAdapter.notifyDataSetChanged()
        }
        if(data.isNotEmpty()){
            // The !! throws if the last item has no id.
            lastId = data[data.size - 1].id!!
            // Read before addAll: with 10 rows shown and 5 new, rows 10 to 14 are reported as
            // inserted.
            val start = list.size
            list.addAll(data)
            feedbackHistoryAdapter.notifyItemRangeInserted(start, data.size)
            smartRefresh.setEnableLoadMore(true)
        }else{
            // An empty page turns off load-more; a later refresh that returns rows turns it back
            // on.
            smartRefresh.setEnableLoadMore(false)
        }
    }

    private fun initRecycler() {
        list = ArrayList()
        val linearLayoutManager = LinearLayoutManager(context)
        rcFeedbackHistory.layoutManager = linearLayoutManager
        // The adapter shares this same list object, so every change to list needs a matching
        // notify call.
        feedbackHistoryAdapter = FeedbackHistoryAdapter(context!!, list)
        rcFeedbackHistory.adapter = feedbackHistoryAdapter
        feedbackHistoryAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                FeedbackHistoryDetailAct.start(context!!, list[position])
            }
        })
    }

}
