/*
 * Shows one paged list of PrizeBean records, either prize orders or goods exchange orders,
 * depending on the int extra passed to start. Both modes share one list, one adapter and the
 * paging cursor lastId. Pull-to-refresh resets lastId to "0" and refetches, while load-more
 * fetches again from the current lastId. requestHttp parses each response and hands it to
 * fillData, which clears on a first page, appends rows and advances lastId. An EventBus
 * RefreshPrizeEvent triggers the same refresh, and tapping a row with status "1" opens AddressAct
 * for that order.
 */
package com.example.yizhihui.function.pointsdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.bean.PrizeBean
import com.example.yizhihui.event.RefreshPrizeEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.function.adapter.MyPrizeAdapter
import com.example.yizhihui.httpUtils.BaseParameter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetGoodsOrderListParam
import com.example.yizhihui.param.GetOrderListParam
import com.example.yizhihui.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.act_my_prize.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyPrizeAct : BaseActivity() {
    private lateinit var list: ArrayList<PrizeBean>
    /**
     * Paging cursor: "0" means first page, otherwise it holds the id of the last row loaded, e.g.
     * "57" after a page ending with id 57.
     */
    private var lastId = "0"
    private lateinit var myPrizeAdapter: MyPrizeAdapter
    /**
     * Only PRIZE selects the prize-order request; any other value, not just EXCHANGE, selects the
     * goods-order request.
     */
    private var enterType = PRIZE//默认是我的奖品

    companion object {
        private const val ENTER_TYPE = "ENTER_TYPE"
        val PRIZE=1
        /**
         * Equals 2; also passed to AddressAct by chooseAddress.
         */
        val EXCHANGE=PRIZE+1

        fun start(context: Context, type: Int) {
            val intent = Intent(context, MyPrizeAct::class.java)
            intent.putExtra(ENTER_TYPE, type)
            context.startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: RefreshPrizeEvent) {
        // Runs the refresh listener below, so lastId is reset and the list reloads from the first
        // page.
        smartRefresh.autoRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_my_prize)
        super.onCreate(savedInstanceState)
        registerEventBus()
        initView()
        // initView must run first: initRecycler creates the lateinit list and adapter that
        // fillData uses once data arrives.
        initData()
    }

    private fun initView() {
        btnEdit.text = getString(R.string.receive_address)
        setOnclickListener(onClickListener, btnBack, btnEdit)

        initRecycler()
        //下拉刷新的监听
        smartRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //重置分页参数
                lastId = "0"
                getData()
            }
        })

        //上拉加载更多
        smartRefresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // lastId is left unchanged, so the request continues after the last loaded row.
                getData()
            }
        })
    }

    private fun initData() {
        parseIntent()
        if (enterType == PRIZE) {
            tvTitle.text = getString(R.string.my_prize1)
        } else {
            tvTitle.text = getString(R.string.exchange_records)
        }
        getData()
    }

    private fun parseIntent() {
        // A missing extra falls back to PRIZE.
        enterType = intent.getIntExtra(ENTER_TYPE, PRIZE)
    }

    private fun getData() {
        if (enterType == PRIZE) {
            getPrizeList()
        } else {
            getExchangeList()
        }
    }

    private fun getPrizeList() {
        val param = GetOrderListParam()
        param.lastId = lastId
        requestHttp(param)
    }

    private fun getExchangeList() {
        val param = GetGoodsOrderListParam()
        param.lastId = lastId
        requestHttp(param)
    }

    private fun requestHttp(param: BaseParameter) {
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Both refresh and load-more are ended on every reply, whichever of them started
                // the request.
                finishSmartRefresh()
                val list = TurnDataUtil.turnToList(response, PrizeBean::class.java)
                // A null parse result leaves the list as it is; only the loading indicators stop.
                if (list != null) {
                    fillData(list)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishSmartRefresh()
                Toast.makeText(this@MyPrizeAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun finishSmartRefresh() {
        smartRefresh.finishRefresh()//完成刷新
        smartRefresh.finishLoadMore()//完成上拉加载更多
    }

    private fun fillData(data: List<PrizeBean>) {
        // A first-page reply replaces the list: with lastId "0" old rows are dropped, even if the
        // new page turns out to be empty.
        if (TextUtils.equals(lastId, "0")) {
            list.clear()
            myPrizeAdapter.notifyDataSetChanged()
        }
        if (data.isNotEmpty()) {
            // Throws if the last row has no id; otherwise that id becomes the cursor for the next
            // load-more.
            lastId = data[data.size - 1].id!!
            val positionStart = list.size
            list.addAll(data)
            // Only the appended range is announced, starting at the old size, e.g. 10 existing
            // rows plus 5 new ones gives start 10 and count 5.
            myPrizeAdapter.notifyItemRangeInserted(positionStart, data.size)
            smartRefresh.setEnableLoadMore(true)
        } else {
            // An empty page is taken as the end of the data; a later non-empty refresh turns
            // load-more back on.
            smartRefresh.setEnableLoadMore(false)
        }
    }

    private fun initRecycler() {
        list = ArrayList()
        val manager = LinearLayoutManager(this)
        rcMyPrize.layoutManager = manager
        myPrizeAdapter = MyPrizeAdapter(this, list)
        rcMyPrize.adapter = myPrizeAdapter

        myPrizeAdapter.setOnChildClickListener(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // The click position indexes this list directly, so it must match the adapter's
                // rows.
                val bean = list[position]
                //状态为1时选择收货地址
                if (TextUtils.equals(bean.status, "1")) {
                    // Rows with any other status ignore the click.
                    chooseAddress(bean.id!!)
                }
            }
        })
    }

    /**
     * 点击item打开添加地址或者修改地址界面
     */
    private fun chooseAddress(s: String) {
        val bundle = Bundle()
        bundle.putString("PRIZE_ORDER_ID", s)
        bundle.putInt(ENTER_TYPE, MyPrizeAct.EXCHANGE)
        AddressAct.start(this, bundle)
    }

    private val onClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.btnBack -> this@MyPrizeAct.onBackPressed()
                R.id.btnEdit -> {
                    // Opens AddressAct without an order id or bundle.
                    AddressAct.start(this@MyPrizeAct)
                }
            }
        }
    }
}
