/*
 * Shows a scrollable list of question posts loaded page by page, with pull-to-refresh, load-more
 * and a button that opens the post editor for a new question. Both gestures call getPostData,
 * which sends mLastPostID as the paging cursor. The callback parses the response into
 * FlowerbedPostBean items, and fillData either replaces or extends the shared list behind the
 * adapter. Delete and post-question EventBus events start a refresh through the refresh layout.
 */
package com.example.yizhihui.function.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.bean.FlowerbedPostBean
import com.example.yizhihui.event.DeletePostEvent
import com.example.yizhihui.event.PostQuestionEvent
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
import kotlinx.android.synthetic.main.activity_profile_question.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileQuestion : ToolBarActivity() {
    private val TAG = ProfileQuestion::class.java.simpleName
    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is notified, so
     * the reference must stay the same.
     */
    private lateinit var list: ArrayList<FlowerbedPostBean>
    private lateinit var questionAdapter: DynamicAndQestionAdapter //帖子列表适配器
    /**
     * True from a load-more gesture until the next successful fillData; it keeps an empty extra
     * page from switching to the empty view.
     */
    private var bIsLoadmore = false
    /**
     * After each non-empty page this holds the postId of that page's last item, e.g. a page ending
     * in post "57" makes the next load-more request continue from "57".
     */
    private var mLastPostID = "0" //最后加载的帖子ID，"0"表示从第一页加载
    private val curTabType = GlobalValues.FORUM_TYPE_PROFILE_QUESTION

    companion object {
        lateinit var mProfileQuestionMsgHandler: Handler
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: DeletePostEvent) {
        Log.i(TAG, "onReceivedEvent: ProfileQuestion()")
        refreshLayoutQuestion.autoRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: PostQuestionEvent) {
        refreshLayoutQuestion.autoRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_question)
        super.onCreate(savedInstanceState)
        title = "最近提问"
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        registerEventBus()
        initView()
        initSmartRefresh()
        initRecycler()
    }

    private fun initView() {
        tv_post_question.setOnClickListener {
            val intent = Intent(this, PostHuaxiuOrHuawen::class.java)
            intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAWEN)
            intent.putExtra("post_name", "发布提问")
            startActivity(intent)
        }
    }

    private fun initSmartRefresh() {
        refreshLayoutQuestion.setOnRefreshListener { refreshLayout ->
            mLastPostID = "0"
            getPostData()
        }
        refreshLayoutQuestion.setOnLoadMoreListener { refreshLayout ->
            Log.i(TAG, "initSmartRefresh: load more, mLastPostId = $mLastPostID")
            bIsLoadmore = true
            getPostData()
        }
    }

    private fun finishRefresh() {
        refreshLayoutQuestion.finishRefresh()
        refreshLayoutQuestion.finishLoadMore()
    }

    private fun initRecycler() {
        list = ArrayList()
        val layoutMgr = LinearLayoutManager(context)
        questionAdapter = DynamicAndQestionAdapter(context!!, list)
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        divider.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.item_flowerbed_divider)!!)
        rv_profile_question.layoutManager = layoutMgr
        rv_profile_question.adapter = questionAdapter
        rv_profile_question.addItemDecoration(divider)

        questionAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    R.id.line_images, R.id.tv_post_content -> {
                        // Only taps on the images or the content text open the detail screen, and
                        // the position indexes the same list the adapter shows.
                        FlowerbedPostDetailAct.start(activity!!, list[position].postId.toString())
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_save -> {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun initData() {
        getPostData()
    }

    private fun getPostData() {
        // Requests FORUM_TYPE_HUAWEN posts from the current cursor, the same type the new-question
        // button passes to the editor.
        requestHttp(GetDynamicOrQuestionParam(GlobalValues.FORUM_TYPE_HUAWEN.toString(), mLastPostID))
    }

    private fun requestHttp(param: BaseParameter) {
        HttpRequest.httpGet(activity!!, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // The refresh and load-more indicators stop on both success and failure, and a
                // null parse result leaves the list as it was.
                finishRefresh()
                val data = TurnDataUtil.turnToList(response, FlowerbedPostBean::class.java)
                Log.i(TAG, "onSuccess: response = $response")
                if (data != null) {
                    fillData(data)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishRefresh()
                Toast.makeText(this@ProfileQuestion, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillData(data: MutableList<FlowerbedPostBean>) {
        // A cursor of "0" marks a first page, so old items are dropped before the new ones are
        // appended.
        if (mLastPostID.equals("0")) {
            list.clear()
            questionAdapter.notifyDataSetChanged()
        }
        // An empty first page shows the empty placeholder instead of the list, while an empty
        // load-more page keeps the existing items.
        if (!bIsLoadmore && data.size == 0) {
            refreshLayoutQuestion.visibility = View.GONE
            line_question_empty.visibility = View.VISIBLE
            return
        } else {
            bIsLoadmore = false
        }
        if (data.size > 0) {
            refreshLayoutQuestion.visibility = View.VISIBLE
            line_question_empty.visibility = View.GONE
            mLastPostID = data[data.size - 1].postId!!
            // The insert range starts at the old size, e.g. 10 existing items plus 5 new ones
            // notify positions 10 to 14.
            val positionStart = list.size
            list!!.addAll(data)
            questionAdapter.notifyItemRangeInserted(positionStart, data.size)
        }

        // Load-more is turned off after an empty page and back on after any non-empty one.
        refreshLayoutQuestion.setEnableLoadMore(data.size > 0)
    }
}
