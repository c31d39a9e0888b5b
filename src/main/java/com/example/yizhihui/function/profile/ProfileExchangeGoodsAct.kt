/*
 * Shows the gifts that can be bought with points, along with the user's point balance. Both are
 * fetched through HttpRequest, and both reload on create, on refresh or load-more, and whenever an
 * UpdateExchangeGoodsEvent arrives. The balance is cached in mAvailPoints. The gifts go into
 * listGift, the list the adapter was built with, which is refilled in place. Tapping a row
 * compares the gift's cost with the cached balance: if the balance is too low, a dialog leads to
 * PointsTaskActivity; otherwise the gift is passed to AddressAct.
 */
package com.example.yizhihui.function.profile

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.bean.CheckInRecordBean
import com.example.yizhihui.bean.PointsGiftListBean
import com.example.yizhihui.event.UpdateExchangeGoodsEvent
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.adapter.PointsGiftListAdapter
import com.example.yizhihui.function.dialog.CommonDrawDialog
import com.example.yizhihui.function.pointsdraw.AddressAct
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetPointsCheckInRecordParam
import com.example.yizhihui.param.GetPointsGiftListParam
import com.example.yizhihui.utils.TurnDataUtil
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileExchangeGoodsAct : ToolBarActivity(){
    /**
     * Last balance parsed from the check-in record. It stays 0 until a response with a non-empty
     * point arrives, so any gift costing more than 0 is refused until then.
     */
    private var mAvailPoints = 0
    private var rvGiftList : RecyclerView? = null
    internal lateinit var commonDialog : CommonDrawDialog
    /**
     * Created in initView2 and handed to adapterGift; fillData2 clears and refills this same
     * object rather than replacing it.
     */
    private lateinit var listGift : ArrayList<PointsGiftListBean>
    private lateinit var adapterGift : PointsGiftListAdapter
    private val TAG = "ExchangeGoodsAct"

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_exchange_goods)
        super.onCreate(savedInstanceState)
        setTitle("兑换商品")

        // Registers this activity so that onReceivedEvent is called for UpdateExchangeGoodsEvent.
        registerEventBus()
        // Must run before initData, because the gift list callback calls fillData2, which uses the
        // lateinit listGift and adapterGift set up in initView2.
        initViewAndEvent()
        initData()
    }

    /**
     * Runs on the main thread and reloads both the balance and the gift list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: UpdateExchangeGoodsEvent) {
        initData()
    }

    /**
     * Pull-to-refresh and load-more both do a full reload, and the gift request always sends
     * lastId "0", so load-more fetches the same first page again rather than appending.
     */
    private fun initSmartRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener{
            initData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            initData()
        }
    }

    /**
     * Only the balance request calls this, so the refresh indicator stops when that request
     * succeeds or fails, whatever state the gift list is in.
     */
    private fun finishRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    private fun initViewAndEvent() {
        rvGiftList = findViewById(R.id.rv_gift_show)
        initSmartRefresh()
        initView2()
    }

    private fun initData(){
        getCurUserAvaiPoints()
        getGiftListData()
    }

    private fun getCurUserAvaiPoints() {
        val param = GetPointsCheckInRecordParam()
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                finishRefresh()
                val fromJson = Gson().fromJson<CheckInRecordBean>(response, CheckInRecordBean::class.java)
                // An empty point string keeps the previous balance, and a non-numeric one makes
                // toInt throw.
                if (fromJson != null && fromJson.point.length > 0) {
                    mAvailPoints = fromJson.point.toInt()
                    Log.i(TAG, "onSuccess: avail points = $mAvailPoints")
                }
            }
            override fun onFail(code: Int, errorMessage: String) {
                finishRefresh()
                val toast = Toast.makeText(this@ProfileExchangeGoodsAct, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    private fun getGiftListData(){
        val param = GetPointsGiftListParam()
        param.lastId = "0"
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                Log.i(TAG, "onSuccess: $response")
                // A null result from TurnDataUtil leaves the current rows unchanged; on failure
                // only the error message is shown as a toast.
                val data: List<PointsGiftListBean>? = TurnDataUtil.turnToList(response, PointsGiftListBean::class.java)
                if (data != null) {
                    fillData2(data)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                val toast = Toast.makeText(this@ProfileExchangeGoodsAct, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    private fun fillData2(data: List<PointsGiftListBean>) {
        listGift.clear()
        listGift.addAll(data)
        // The adapter refresh is skipped when the activity is gone or finishing, but the list
        // contents have already been replaced by then.
        val activity = getActivity()
        if (activity != null && !activity.isFinishing) {
            adapterGift.notifyDataSetChanged()
        }
    }

    private fun initView2() {
        listGift = ArrayList()
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvGiftList!!.layoutManager = linearLayoutManager

        adapterGift = PointsGiftListAdapter(getContext()!!, listGift)
        adapterGift.setOnclickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                getGiftByPoints(position)
            }
        })

        rvGiftList!!.adapter = adapterGift
    }

    private fun hideDialog(){
        // commonDialog is only assigned in the insufficient-points branch, so it may still be
        // uninitialized here.
        if (this::commonDialog.isInitialized) {
            commonDialog.dismiss()
        }
    }

    private fun getGiftByPoints(position: Int){
        // The cost comes from the tapped gift's point string. For example, a point of "120"
        // against a balance of 100 opens the dialog, while a cost equal to the balance goes on to
        // the address screen.
        val needPoints = listGift.get(position).point!!.toInt()
        if (needPoints > mAvailPoints) {
            commonDialog = CommonDrawDialog.getDialog("积分不足", "您的积分不足\n\n马上做任务赚取积分吧")
            commonDialog.setPositive("我要赚取积分", CommonDrawDialog.NOT_ENOUGH_POINTS)
            commonDialog.setOnCallBack(object : CommonDrawDialog.OnCallBack{
                    override fun onCallBack(view: View, type: Int) {
                        // Only the positive button carries NOT_ENOUGH_POINTS and leads to the task
                        // screen; any other callback type just closes the dialog.
                        if (type == CommonDrawDialog.NOT_ENOUGH_POINTS) {
                            hideDialog()
                            val intent = Intent(getContext(), PointsTaskActivity::class.java)
                            startActivity(intent)
                        }
                        else {
                            hideDialog()
                        }
                    }
                }).setOutCancel(false).show(supportFragmentManager)
            return
        }
        // start gift exchange for address
        val bundle = Bundle()
        // AddressAct receives the whole gift under POINTS_GIFT, together with ENTER_TYPE 1.
        bundle.putParcelable("POINTS_GIFT", listGift.get(position))
        bundle.putInt("ENTER_TYPE", 1)
        AddressAct.start(this,bundle)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // The back image closes this screen.
        if (v.id == R.id.imgv_back) {
            finish()
        }
    }
}
