/*
 * Shows one top-level comment on a flowerbed post together with its paged second-level replies,
 * and lets the user reply, delete and open user profiles. The caller hands over the post id and
 * the parent comment through start. onCreate builds the list and refresh views, then parseIntent
 * fills the header and loads the first page. Paging state lives in lastId and commentList, which
 * the refresh listeners, fillData and the adapter's click callback all share. After a successful
 * send or delete, an event is posted and the list is refreshed from its first page.
 */
package com.example.yizhihui.function.huatan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.bean.CommentResultBean
import com.example.yizhihui.bean.FlowerbedPostCommentBean
import com.example.yizhihui.event.OperateSecondCommentEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.SecondApplyAdapter
import com.example.yizhihui.function.dialog.WritePostCommentDialog
import com.example.yizhihui.function.profile.UserDetailAct
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.DashboardListItemSendParam
import com.example.yizhihui.param.DelPostCommentParam
import com.example.yizhihui.param.GetPostCommentListParam
import com.example.yizhihui.utils.ImageLoadHelper
import com.example.yizhihui.utils.TurnDataUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.act_second_apply.*

class SecondApplyAct : BaseActivity() {
    companion object {
        val POST_ID = "POST_ID"
        val FIRST_COMMENT_BEAN = "FIRST_COMMENT_BEAN"
        /**
         * Both extras are needed: parseIntent stops without loading anything if either one is
         * absent.
         */
        fun start(context: Context, postId: String, bean: FlowerbedPostCommentBean) {
            val intent = Intent(context, SecondApplyAct::class.java).apply {
                putExtra(POST_ID, postId)
                putExtra(FIRST_COMMENT_BEAN, bean)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_second_apply)
        super.onCreate(savedInstanceState)
        // initView must run before initData, because initRc creates commentList and the adapter
        // that fillData writes into once the first response arrives.
        initView()
        initData()
    }

    private lateinit var firstCommentBean: FlowerbedPostCommentBean
    private lateinit var postId: String

    private fun initView() {
        setOnclickListener(
            onClickListener,
            btnBack,
            btnWriteComment,
            ivCommentUserHead
        )
        initRc()
        initSmartRefresh()
    }

    private fun initData() {
        parseIntent()
    }

    private fun parseIntent() {
        val firstCommentBean = intent.getParcelableExtra<FlowerbedPostCommentBean>(FIRST_COMMENT_BEAN)
        val postId = intent.getStringExtra(POST_ID)
        // The lateinit fields are assigned only past this check, yet the click listeners and
        // getSecondComment read them, so they rely on both extras being present.
        if (firstCommentBean == null || postId == null) return
        this.firstCommentBean = firstCommentBean
        this.postId = postId
        fillDefaultData()
        getSecondComment()
    }

    private fun fillDefaultData() {
        // The icon value is joined onto the base path with a requested size: 500 for the
        // commenter's avatar here, 200 for the user's own avatar below.
        val imgUrl = GlobalValues.URL_GET_PATH + firstCommentBean.icon + "&width=500&height=500"
        ImageLoadHelper
            .init()
            .with(this)
            .loadToImage(imgUrl, ivCommentUserHead)
        // The reply count shown in the title comes from the bean passed to start and is not
        // changed when the list reloads.
        tvTitle.text = String.format(getString(R.string.numbers_of_comment), firstCommentBean.reply_count)
        tvCommentUserName.text = firstCommentBean.name
        tvLevel.text =  getString(R.string.level2) + firstCommentBean.level
        tvAddress.text = firstCommentBean.createtime
        // The stored content is run through htmlToString3 and then unicode2String; sendComment
        // encodes outgoing text with stringToUnicode.
        tvCommentContent.text = GlobalValues.unicode2String(GlobalValues.htmlToString3(firstCommentBean.content!!))

        val myHeadUrl = GlobalValues.URL_GET_PATH + GlobalValues.userInfo!!.userIcon + "&width=200&height=200"
        ImageLoadHelper
            .init()
            .with(this)
            .loadToImage(myHeadUrl, ivMyHead)

    }

    // "0" is the cursor for the first page; after each non-empty page it holds the id of that
    // page's last reply.
    private var lastId = "0"
    private fun getSecondComment() {
        val bean = GetPostCommentListParam(postId)
        bean.lastId = lastId
        bean.parentId = firstCommentBean.id
        HttpRequest.Companion.httpGet(this, bean, object: ResponseCallBack {
            override fun onSuccess(response: String) {
                // Both refresh and load-more animations are stopped on every response, since
                // either gesture can lead to this request.
                finishSmartRefresh()
                TurnDataUtil.turnToList(response, FlowerbedPostCommentBean::class.java)?.let {
                    fillData(it)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishSmartRefresh()
                Toast.makeText(this@SecondApplyAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillData(data: List<FlowerbedPostCommentBean>) {
        // A first-page response replaces the list; for example, a refresh that returns ten replies
        // clears the old rows, then inserts rows 0 to 9 and moves lastId to the tenth reply's id.
        if (TextUtils.equals(lastId, "0")) {
            commentList.clear()
            secondApplyAdapter.notifyDataSetChanged()
        }
        if (data.isNotEmpty()) {
            lastId = data[data.size - 1].id!!
            val currentCount = commentList.size
            commentList.addAll(data)
            secondApplyAdapter.notifyItemRangeInserted(currentCount, data.size)
        }
        // An empty page turns load-more off, and a refresh that returns replies turns it back on.
        smartRefresh.setEnableLoadMore(data.isNotEmpty())
    }

    private fun initSmartRefresh() {
        // A pull-to-refresh resets the cursor so that fillData clears the old rows, while
        // load-more keeps lastId and appends after it.
        smartRefresh.setOnRefreshListener {
            lastId = "0"
            getSecondComment()
        }
        smartRefresh.setOnLoadMoreListener {
            getSecondComment()
        }
    }

    private fun finishSmartRefresh() {
        smartRefresh.finishLoadMore()
        smartRefresh.finishRefresh()
    }

    private lateinit var commentList: ArrayList<FlowerbedPostCommentBean>
    private lateinit var secondApplyAdapter: SecondApplyAdapter
    private fun initRc() {
        commentList = arrayListOf()
        val manager = LinearLayoutManager(this)
        secondApplyAdapter = SecondApplyAdapter(
            this,
            commentList
        ).apply {
            // position indexes commentList, which is the same list the adapter was given, so the
            // rows and the data stay in step.
            setItemClickCallBack(object : ItemClickCallBack {
                override fun onClick(view: View, position: Int) {
                    when (view.id) {
                        R.id.btnDelete -> {
                            deleteComment(position)
                        }
                        R.id.btnSendSecondComment -> {
                            showWriteCommentDialog(commentList[position])
                        }
                        R.id.tvCommentUserName -> {
                            UserDetailAct.start(this@SecondApplyAct, commentList[position].user_id!!)
                        }
                    }
                }
            })
        }
        rcSecondComment.apply {
            layoutManager = manager
            adapter = secondApplyAdapter
        }
    }

    private fun deleteComment(position: Int) {
        val commentBean = commentList[position]
        // The list is not edited in place after a delete; refreshDataAndSendEventToLastAct reloads
        // it from the first page.
        HttpRequest.Companion.httpGet(this, DelPostCommentParam(postId, commentBean.id!!), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                refreshDataAndSendEventToLastAct()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@SecondApplyAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    // With no argument, the reply targets the top-level comment and its author's name becomes the
    // hint; with a reply bean, that user's name is the hint and their user_id is sent as
    // replyUserId.
    private fun showWriteCommentDialog(replyUser: FlowerbedPostCommentBean? = null) {
        val name = if (replyUser == null) firstCommentBean.name else replyUser.name
        WritePostCommentDialog.getDialog().setHint(name).setOnCallBack(object : WritePostCommentDialog.OnCallBack {
            override fun onCallBack(content: String?) {
                // The dialog's open and close states feed showKeyBoard, which shows or hides the
                // soft keyboard for its EditText.
                sendComment(content!!, replyUser?.user_id)
            }
        }).setOnShowAndDismissCallBack(object : WritePostCommentDialog.OnShowAndDismissCallBack {
            override fun onStatus(edtText: EditText?, isDismiss: Boolean) {
                showKeyBoard(edtText!!, isDismiss)
            }
        }).show(supportFragmentManager)
    }

    private fun sendComment(content: String, replyUserId: String? = null) {
        val bean = DashboardListItemSendParam()
        bean.id = postId
        bean.commentInfo = GlobalValues.stringToUnicode(content)
        // Every reply, including a reply to a second-level reply, uses the top-level comment's id
        // as its parent, so all replies stay in this one thread.
        bean.parentId = firstCommentBean.id
        if (replyUserId != null) bean.replyUserId = replyUserId
        HttpRequest.Companion.httpGet(this, bean, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val result = Gson().fromJson(response, CommentResultBean::class.java)
                // The refresh and the event happen only when the response parses into a non-null
                // CommentResultBean.
                if (result != null) {
                    refreshDataAndSendEventToLastAct()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@SecondApplyAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private lateinit var manager: InputMethodManager
    private lateinit var mHandler: Handler

    private fun showKeyBoard(edt: EditText, isDismiss: Boolean) {
        // The InputMethodManager and Handler are created on first use and then reused for later
        // dialogs.
        if (!this::manager.isInitialized) {
            manager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        if (!this::mHandler.isInitialized) {
            // what == 1 shows the keyboard, anything else hides it
            mHandler = Handler(object : Handler.Callback {
                override fun handleMessage(msg: Message): Boolean {
                    when (msg.what) {
                        1 -> {
                            manager.showSoftInput(msg.obj as EditText, 0)
                        }
                        else -> {
                            manager.hideSoftInputFromWindow((msg.obj as EditText).windowToken, 0)
                        }
                    }
                    // Returning false from the callback lets the Handler run its own handleMessage
                    // after this.
                    return false
                }
            })
        }
        // On dismiss, what stays at its default of 0, so the keyboard hides at once; on show, what
        // is 1 and the message waits 300 ms before the keyboard is shown.
        val message = Message()
        message.obj = edt
        if (isDismiss) {
            mHandler.sendMessage(message)
        } else {
            message.what = 1
            mHandler.sendMessageDelayed(message, 300)
        }
    }

    private fun refreshDataAndSendEventToLastAct() {
        // The event is posted through the base class for listeners outside this screen;
        // autoRefresh then starts the refresh listener, which resets lastId and reloads the list.
        post(OperateSecondCommentEvent())
        smartRefresh.autoRefresh()
    }

    // Handles only the three views passed to setOnclickListener in initView; the avatar click
    // opens the profile of the top-level comment's author.
    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
            R.id.btnWriteComment -> {
                showWriteCommentDialog()
            }
            R.id.ivCommentUserHead -> {
                UserDetailAct.start(this, firstCommentBean.user_id!!)
            }
        }
    }
}
