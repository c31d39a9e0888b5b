/*
 * Shows the user's recent posts in a paged list, with pull-to-refresh, load-more and a button that
 * opens the post composer. Both refresh gestures go through getPostData, which sends the paging
 * cursor mLastPostID to requestHttp. A successful response is parsed and passed to fillData, which
 * clears or appends rows, moves the cursor and toggles the empty view. mLastPostID and bIsLoadmore
 * are shared between the refresh listeners and fillData. Delete and new-post events from EventBus
 * reuse the same refresh path.
 */
package com.example.yizhihui.function.profile

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.bean.FlowerbedPostBean
import com.example.yizhihui.event.DeletePostEvent
import com.example.yizhihui.event.PostDynamicEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.adapter.DynamicAndQestionAdapter
import com.example.yizhihui.function.huatan.FlowerbedPostDetailAct
import com.example.yizhihui.function.huatan.PostHuaxiuOrHuawen
import com.example.yizhihui.httpUtils.BaseParameter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetDynamicOrQuestionParam
import com.example.yizhihui.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_profile_dynamic.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileDynamic: ToolBarActivity() {
    private val TAG = ProfileDynamic::class.java.simpleName!!
    private lateinit var list:ArrayList<FlowerbedPostBean>
    private lateinit var dynamicAdapter: DynamicAndQestionAdapter
    private val curTabType : Int  = GlobalValues.FORUM_TYPE_PROFILE_DYNAMIC
    /**
     * "0" asks for the first page and makes fillData clear the list; after each non-empty page it
     * holds the postId of the last post shown, which becomes the cursor for the next request.
     */
    private var mLastPostID : String = "0"//用于记录当前请求的post
    /**
     * Set only by load-more and reset in fillData, so an empty extra page is not mistaken for a
     * user with no posts.
     */
    private var bIsLoadmore : Boolean = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event : DeletePostEvent){
        Log.i(TAG,"onReceivedEvent: ProfileDynamic()")
        // autoRefresh runs the refresh listener, which resets the cursor and reloads from the
        // first page, so the deleted post drops out of the list.
        refreshLayoutDynamic.autoRefresh()
    }

    //专门用于监听发布动态事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event : PostDynamicEvent){
        //刷新界面
        refreshLayoutDynamic.autoRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_profile_dynamic)
        super.onCreate(savedInstanceState)
        setTitle("最近动态")
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent(){
        registerEventBus()
        initView()
        initSmartRefresh()
        initRecycler()
    }

    private fun initView(){
        tv_post_dynamic.setOnClickListener {//点击发表动态
            val intent = Intent(this, PostHuaxiuOrHuawen::class.java).apply {
                putExtra("post_type", GlobalValues.FORUM_TYPE_HUAXIU)
                putExtra("post_name", "发布动态")
            }
            startActivity(intent)
        }
    }

    private fun initSmartRefresh(){
        refreshLayoutDynamic.setOnRefreshListener {
            // Resetting the cursor here is what makes fillData clear the old rows instead of
            // appending.
            mLastPostID = "0"
            getPostData()
        }
        refreshLayoutDynamic.setOnLoadMoreListener{
            bIsLoadmore = true
            getPostData()
        }
    }

    /**
     * Both are finished because either gesture may have started the request.
     */
    private fun finishRefresh(){
        refreshLayoutDynamic.finishRefresh()
        refreshLayoutDynamic.finishLoadMore()
    }

    private fun initRecycler(){
        list = ArrayList()
        val linearLayoutManager = LinearLayoutManager(context)
        dynamicAdapter = DynamicAndQestionAdapter(context!!, list)
        val divider = DividerItemDecoration(context,DividerItemDecoration.VERTICAL)
        val shap: Drawable = ContextCompat.getDrawable(context!!, R.drawable.item_flowerbed_divider)!!
        divider.setDrawable(shap)
        rv_profile_dynamic.apply {
            layoutManager = linearLayoutManager
            adapter = dynamicAdapter
            addItemDecoration(divider)
        }
        //覆盖帖子整个部分：
        dynamicAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    // Only taps on the images or the text open the detail page; other child views
                    // are ignored.
                    R.id.line_images,R.id.tv_post_content ->
                    {
                        FlowerbedPostDetailAct.start(activity!!, list[position].postId.toString())
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {//点击返回键
        if(v.id==R.id.toolbar_back){
            // Hands the launching intent back with RESULT_OK before closing.
            this.setResult(Activity.RESULT_OK,intent)
            this.finish()
        }
    }

    private fun initData(){
        getPostData()
    }

    private fun getPostData(){
        // Always asks for the FORUM_TYPE_HUAXIU type, using whatever cursor the caller left in
        // mLastPostID.
        val reqParams = GetDynamicOrQuestionParam(
                GlobalValues.FORUM_TYPE_HUAXIU.toString(), mLastPostID)
        requestHttp(reqParams)
    }

    private fun requestHttp(reqParams : BaseParameter){
        HttpRequest.httpGet(activity!!, reqParams, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // The spinner is stopped before parsing, so it ends even when parsing gives null,
                // which leaves the list unchanged.
                finishRefresh()
                val list = TurnDataUtil.turnToList(response,FlowerbedPostBean::class.java)
                if(list != null) {
                    fillData(list)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishRefresh()
                Toast.makeText(this@ProfileDynamic, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillData(data : List<FlowerbedPostBean>) {
        //刷新时清空旧数据
        if (TextUtils.equals(mLastPostID, "0")) {
            list.clear()
            dynamicAdapter.notifyDataSetChanged()
        }
        //显示无帖子widget
        if (!bIsLoadmore && data.isEmpty()) {
            refreshLayoutDynamic.visibility = View.GONE
            line_dynamic_empty.visibility = View.VISIBLE
            return
        }
        bIsLoadmore = false
        if (data.isNotEmpty()) {
            refreshLayoutDynamic.visibility = View.VISIBLE
            line_dynamic_empty.visibility = View.GONE
            // The last post must carry a non-null postId, because it becomes the next cursor.
            mLastPostID = data[data.size-1].postId!!
            // The start index is read before addAll so the inserted range matches the new rows.
            val start = list.size
            list.addAll(data)
            dynamicAdapter.notifyItemRangeInserted(start, data.size)
        }

        // An empty page turns load-more off. Only a refresh that returns posts turns it back on.
        refreshLayoutDynamic.setEnableLoadMore(data.isNotEmpty())
    }

    companion object {
        lateinit var mProfileDynamicMsgHandler: Handler
    }
}
