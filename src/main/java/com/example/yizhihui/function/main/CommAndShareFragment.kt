/*
 * Shows a fragment that inflates its own layout without attaching it to the container and, once
 * the host activity is created, writes a fixed heading into its TextView.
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
 * 交流与分享板块
 */
class CommAndShareFragment : BaseFragment() {
    companion object {
        val TAG = CommAndShareFragment::class.java.simpleName;
    }

    private val curTabType = 2 // 当前标签状态

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard_comm_share, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.v("DashboardFragment", "-----------CommAndShareFragment()::onActivityCreated--------")
        testFun()
    }

    private fun testFun() {
        // view is non-null here because onCreateView has already returned the inflated layout; the
        // !! would throw if this were called before that.
        view!!.findViewById<TextView>(R.id.tv_comm_and_share).text = "交流与分享板块"
    }
}
