/*
 * Shows a paged list of the users the current user follows and lets them unfollow or refollow each
 * one. getData asks for the page after lastId. fillData appends that page to operateList, which
 * the adapter shows, and adds a clone() of each item to serverList. Pull-to-refresh resets lastId
 * to "0" so the next reply replaces everything. A tap on a row's follow button goes through
 * judgeStatus to either a confirm dialog or a direct request, both keyed by operatePosition. Any
 * successful change sets hadOperateList, and onStop then posts an OperateFocusEvent.
 */
package com.example.yizhihui.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.bean.FocusUserBean
import com.example.yizhihui.event.OperateFocusEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.adapter.ProfileFocusAdapter
import com.example.yizhihui.function.dialog.CommonConfirmDialog
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.CancelFocusUserParam
import com.example.yizhihui.param.GetFocusUserListParam
import com.example.yizhihui.param.SetFocusUserParam
import com.example.yizhihui.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class ProfileFoucsActivity : ToolBarActivity() {


    internal lateinit var emptyView: View
    private lateinit var serverList: ArrayList<FocusUserBean> //存储从服务器获取的数据，用于判断数据是否有改变
    /**
     * Backing list handed to the adapter; its follow flags change as the user toggles, while
     * serverList keeps the loaded items at the same indices.
     */
    private lateinit var operateList: ArrayList<FocusUserBean>
    private lateinit var adapter: ProfileFocusAdapter
    /**
     * Paging cursor holding the id of the last item loaded, where "0" means the next reply is a
     * first page.
     */
    private var lastId = "0"
    /**
     * Index of the row whose follow button was last tapped; the request callbacks read it when the
     * reply arrives, not when the request is sent.
     */
    private var operatePosition = -1
    /**
     * Becomes true only after a follow change succeeds, and decides whether onStop announces
     * changes.
     */
    private var hadOperateList = false

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ProfileFoucsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_foucs)
        super.onCreate(savedInstanceState)

        val title = getString(R.string.my_focus)
        setTitle(title)
        initView()
        initData()
    }

    private fun initView() {
        initSmartRefresh()
        initRecyclerView()
    }

    private fun initData() {
        serverList = ArrayList()
        getData()
    }

    /**
     * Both callbacks stop the refresh and load-more indicators first, whether the reply succeeds
     * or fails; a null parse result leaves the lists untouched.
     */
    private fun getData() {
        val params = GetFocusUserListParam(lastId)
        HttpRequest.httpGet(this, params, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                finishSmartRefresh()
                val list = TurnDataUtil.turnToList(response, FocusUserBean::class.java)
                list?.let {
                    fillData(it)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishSmartRefresh()
                Toast.makeText(this@ProfileFoucsActivity, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun finishSmartRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutFocus).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutFocus).finishLoadMore()
    }

    /**
     * With lastId still "0" the reply is a first page, so both lists are cleared first. For
     * example, with 10 rows shown and a later page of 5, startPosition is 10, rows 10 to 14 are
     * inserted, and lastId becomes the fifth new item's id.
     */
    private fun fillData(data: List<FocusUserBean>) {
        if (TextUtils.equals("0", lastId)) {
            serverList.clear()
            operateList.clear()
            adapter.notifyDataSetChanged()
        }

        if (data.isNotEmpty()) {
            setEmpty(false)
            lastId = data[data.size - 1].id!!
            val startPosition = operateList.size
            operateList.addAll(data)
            for (dataBean in data) {
                // serverList is filled index for index with operateList, which setFocusUser relies
                // on when it reads serverList[operatePosition].
                serverList.add(dataBean.clone() as FocusUserBean)
            }
            adapter.notifyItemRangeInserted(startPosition, data.size)
        } else {
            // An empty reply shows the empty view only when nothing is listed at all; an empty
            // later page keeps the existing rows.
            if (operateList.isEmpty()) {
                setEmpty(true)
            }
        }
        // Load-more stays enabled only while the last reply had items, so an empty page stops
        // paging until the next refresh.
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutFocus).setEnableLoadMore(data.isNotEmpty())
    }

    // The empty view is inflated from its stub only the first time it has to be shown
    private fun setEmpty(isShow: Boolean) {
        if (isShow) {
            if (!this::emptyView.isInitialized) {
                emptyView = findViewById<ViewStub>(R.id.viewStubEmpty).inflate()
                emptyView.findViewById<TextView>(R.id.tvEmptyDescription).text =
                    getString(R.string.you_havent_focus_anyone_yet)
            }
            emptyView.visibility = View.VISIBLE
        } else if (this::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
    }

    private fun initSmartRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutFocus).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting the cursor makes fillData treat the reply as a first page and clear
                // both lists.
                lastId = "0"
                getData()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutFocus).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Keeps lastId, so the request asks for the page after the last item shown.
                getData()
            }
        })
    }

    private fun initRecyclerView() {
        operateList = ArrayList()
        val llm = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcFocus).layoutManager = llm
        adapter = ProfileFocusAdapter(this, operateList)
        findViewById<RecyclerView>(R.id.rcFocus).adapter = adapter
        adapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    R.id.tv_focus_user -> {
                        // Recorded before the request so that its callback updates this row.
                        operatePosition = position
                        judgeStatus()
                    }
                    // A tap elsewhere on the row opens the followed user's detail screen.
                    R.id.llItem -> UserDetailAct.start(this@ProfileFoucsActivity, operateList[position].focusedUserId!!)
                }
            }
        })
    }


    private fun judgeStatus() {
        val bean = operateList[operatePosition]
        // A row already unfollowed on this screen is refollowed without asking; any other state
        // asks for confirmation first.
        if (bean.bIAmFocused == GlobalValues.unsubscribe) {
            setFocusUser(bean.focusedUserId!!)
        } else {
            showCancelDialog(bean.focusedUserId!!)
        }
    }

    private fun showCancelDialog(userId: String) {
        val dialog = CommonConfirmDialog.getDialog(
            getString(R.string.sure_not_to_follow),
            getString(R.string.btn_cancel),
            getString(R.string.btn_confirm)
        )
        dialog.setOnCallBack(object : CommonConfirmDialog.OnCallBack {
            override fun onCallBack(view: View) {
                when (view!!.id) {
                    // Only the positive button sends the unfollow request.
                    R.id.btnPositive -> {
                        cancelFocusUser(userId)
                    }
                }
            }
        }).setOutCancel(false)
            .show(supportFragmentManager)
    }

    private fun cancelFocusUser(userId: String) {
        val param = CancelFocusUserParam(userId)
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                hadOperateList = true
                // The row is marked unfollowed only after the server accepts, so a failed request
                // leaves it as shown.
                operateList[operatePosition].bIAmFocused = GlobalValues.unsubscribe
                adapter.notifyItemChanged(operatePosition)
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@ProfileFoucsActivity, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun setFocusUser(userId: String) {
        val param = SetFocusUserParam(userId)
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                hadOperateList = true
                // Refollowing restores the flag loaded from the server for this index rather than
                // setting a fixed value.
                operateList[operatePosition].bIAmFocused = serverList[operatePosition].bIAmFocused
                adapter.notifyItemChanged(operatePosition)
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@ProfileFoucsActivity, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, but posts only when at least one change succeeded.
        if (hadOperateList) {
            post(OperateFocusEvent())
        }
    }
}
