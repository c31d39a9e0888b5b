/*
 * Shows a paged list of point records in a RecyclerView inside a SmartRefreshLayout. The first
 * request starts from onLazyLoad, pull-to-refresh resets the cursor and requests again, and
 * load-more requests with the current cursor. Each response is parsed with Gson and handed to
 * fillData, which clears the rows when the cursor is "0", appends the new records, and moves the
 * cursor to the last record's id. initView (run from onCreateView) must come before any request,
 * because it creates the list and adapter that fillData uses.
 */
package com.example.yizhihui.function.integral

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
import com.example.yizhihui.bean.PointRecordBean
import com.example.yizhihui.function.adapter.IntegralDetailAdapter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.GetPointRecordParam
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class IntegralDetailFrag : BaseLazyFragment() {

    companion object{
        /**
         * Builds a fragment that requests records of the given type instead of the default
         * GetPointRecordParam.ALL.
         */
        fun getFragment(type:Int):IntegralDetailFrag{
            val frag=IntegralDetailFrag()
            frag.type=type
            return frag
        }
    }

    private lateinit var integralDetailAdapter: IntegralDetailAdapter
    private lateinit var rcIntegral: RecyclerView
    private lateinit var smartRefresh: SmartRefreshLayout
    private lateinit var list: ArrayList<PointRecordBean.ListBean>

    var type=GetPointRecordParam.ALL
    /**
     * Paging cursor: "0" means the first page, and after each non-empty page it holds the id of
     * the last record received. For example, if a page ends with a record whose id is "57", the
     * next load-more sends lastId "57".
     */
    var lastId="0"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view=inflater.inflate(R.layout.frag_integral_detail, container, false)
        initView(view,savedInstanceState)
        return view
    }

    override fun onLazyLoad() {
        initData()
    }

    private fun initView(view: View, savedInstanceState: Bundle?){
        rcIntegral=view.findViewById(R.id.rcIntegral)
        smartRefresh=view.findViewById(R.id.smartRefresh)

        smartRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to "0" makes the server return the first page and makes fillData drop
                // the old rows.
                lastId="0"
                getData()
            }
        })
        smartRefresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // lastId is left as it is, so the request asks for records after the last one
                // loaded.
                getData()
            }
        })
        initRecycler()
    }

    private fun initData(){
        getData()
    }

    private fun getData(){
        val param=GetPointRecordParam()
        param.type=type
        param.lastId=lastId
        // activity!! throws if the fragment is not attached when a request starts.
        HttpRequest.httpGet(activity!!,param,object: ResponseCallBack {
            override fun onSuccess(response: String) {
                // Both spinners are stopped whichever gesture started the request, on success and
                // on failure alike.
                finishSmartRefresh()
                val data=Gson().fromJson(response,PointRecordBean::class.java)
                // Gson gives null for an empty body; in that case the rows and the load-more state
                // stay unchanged.
                if (data!=null){
                    fillData(data)
                }
            }
            override fun onFail(code: Int, errorMessage: String) {
                finishSmartRefresh()
                Toast.makeText(requireActivity(),errorMessage,Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun finishSmartRefresh(){
        smartRefresh.finishRefresh()
        smartRefresh.finishLoadMore()
    }

    private fun fillData(data:PointRecordBean){
        // True on the first load and after pull-to-refresh, so a fresh first page replaces the
        // rows instead of being appended.
        if (TextUtils.equals(lastId,"0")){
            list.clear()
            integralDetailAdapter.notifyDataSetChanged()
        }
        val temp=data.list
        if (!temp.isNullOrEmpty()){
            lastId=temp[temp.size-1].id!!
            // The old size is where the insert starts: with 20 rows and 10 new records, this calls
            // notifyItemRangeInserted(20, 10).
            val size=list.size
            list.addAll(temp)
            integralDetailAdapter.notifyItemRangeInserted(size,temp.size)
            smartRefresh.setEnableLoadMore(true)
        }else{
            // A missing or empty page ends the list. Load-more stays off until a later non-empty
            // response turns it back on.
            smartRefresh.setEnableLoadMore(false)
        }
    }

    private fun initRecycler(){
        // The adapter keeps this same list. fillData mutates it in place and then notifies, so the
        // list must not be replaced by a new instance.
        list= ArrayList()
        val layoutManager=LinearLayoutManager(context)
        rcIntegral.layoutManager=layoutManager
        integralDetailAdapter=IntegralDetailAdapter(context!!,list)
        rcIntegral.adapter=integralDetailAdapter
    }
}
