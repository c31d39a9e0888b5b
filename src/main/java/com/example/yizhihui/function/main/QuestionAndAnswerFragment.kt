/*
 * Fragment for the question-and-answer tab: it inflates its layout, then sets a fixed label on the
 * tv_Q_and_A text view once the host activity is created.
 */
package com.example.yizhihui.function.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseFragment

/**
 * 问答
 */
class QuestionAndAnswerFragment : BaseFragment() {

    private val curTabType: Int = 3

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.fragment_dashboard_question_answer, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.v("DashboardFragment", "-----------QuestionAndAnswerFragment()::onActivityCreated--------")
        // initData reads view!!, so it must run after onCreateView has returned the inflated
        // layout; it would throw before then.
        initData()
        initView()
    }

    private fun initData() {
        val tv: TextView = view!!.findViewById(R.id.tv_Q_and_A)
        tv.text = "问答板块kt"
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
        }
    }

    private fun initView() {

    }

    companion object {

        val TAG: String = QuestionAndAnswerFragment::class.java.simpleName

    }

}
