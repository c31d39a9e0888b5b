/*
 * Shows the help and feedback screen. It loads a question list over HTTP and shows it in a
 * RecyclerView; tapping an item opens ProblemDetailAct with that question's id. initView must run
 * before initData, because initRecycler creates the lateinit list and problemAdapter that fillData
 * later uses. The back, history (btnEdit) and new-feedback buttons share one click listener.
 */
package com.example.yizhihui.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.bean.QuestionBean
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.function.adapter.ProblemAdapter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetQuestionListParam
import com.example.yizhihui.utils.TurnDataUtil

import java.util.ArrayList

class HelpFeedBackAct : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HelpFeedBackAct::class.java))
        }
    }

    private lateinit var list: ArrayList<QuestionBean>
    private lateinit var problemAdapter: ProblemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_help_and_feedback)
        super.onCreate(savedInstanceState)
        initView()
        initData()

        findViewById<TextView>(R.id.tvTitle).setText(R.string.help_and_feedback)
        // The toolbar's generic edit button is relabelled and serves as the entry to feedback
        // history.
        findViewById<TextView>(R.id.btnEdit).setText(R.string.feedback_history)
    }

    private fun initView() {
        setOnclickListener(onClickListener, findViewById(R.id.btnBack),
                findViewById(R.id.btnEdit),
                findViewById(R.id.btnFeedBack))
        initRecycler()
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        HttpRequest.httpGet(this, GetQuestionListParam(), object : ResponseCallBack {
            override fun onSuccess(resultJson: String) {
                // If turnToList returns null, the callback does nothing, and the list keeps its
                // previous contents, which are empty on the first load.
                val list = TurnDataUtil.turnToList(resultJson, QuestionBean::class.java)
                if (list != null) {
                    fillData(list)
                }
            }

            override fun onFail(tipId: Int, message: String) {
                Toast.makeText(this@HelpFeedBackAct, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * This refills the same list object that was handed to ProblemAdapter instead of assigning a
     * new one. Then it notifies the adapter so the rows redraw.
     */
    private fun fillData(list: List<QuestionBean>) {
        this.list.clear()
        this.list.addAll(list)
        problemAdapter.notifyDataSetChanged()
    }

    val onClickListener = View.OnClickListener { v: View? ->
        when (v!!.id) {
            R.id.btnBack -> onBackPressed()
            R.id.btnEdit -> FeedbackHistoryAct.start(this)
            R.id.btnFeedBack -> {
                val intent = Intent(this, ProfileFeedbackActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * The ArrayList created here is shared by the adapter and by the item click lookup, so
     * positions reported by the adapter index into it directly.
     */
    private fun initRecycler() {
        list = ArrayList()
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcProblem).layoutManager = linearLayoutManager
        problemAdapter = ProblemAdapter(this, list)
        findViewById<RecyclerView>(R.id.rcProblem).adapter = problemAdapter
        problemAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // Each question must carry an id, otherwise the !! throws when its row is tapped.
                ProblemDetailAct.start(this@HelpFeedBackAct, list[position].id!!)
            }
        })
    }

}
