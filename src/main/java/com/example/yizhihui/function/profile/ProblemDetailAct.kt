/*
 * Shows a common-problem detail page: start puts the given string under DATA_EXTRA, and onCreate
 * sets the title, wires the back button, then parseIntent places a HuadianFragment for
 * "pages/questions.aspx?id=" plus that string into R.id.container.
 */
package com.example.yizhihui.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.function.main.HuadianFragment
import kotlinx.android.synthetic.main.act_problem_detail.*

class ProblemDetailAct :BaseActivity(){


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_problem_detail)
        super.onCreate(savedInstanceState)
        tvTitle.setText(R.string.common_problem)
        setOnclickListener(onClickListener, btnBack)
        parseIntent()
    }

    private fun parseIntent(){
        // If the extra is absent, getStringExtra returns null and the template produces "id=null".
        var uri=intent.getStringExtra(DATA_EXTRA)
        supportFragmentManager.beginTransaction().replace(R.id.container, HuadianFragment.newInstance("pages/questions.aspx?id=${uri}")).commit()
    }

    val onClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Only btnBack is handled; v!! throws if the listener is ever called with a null view.
            when (v!!.id) {
                R.id.btnBack -> {
                    onBackPressed()
                }
            }

        }
    }


    companion object {

        val DATA_EXTRA = "DATA_EXTRA"

        fun start(context: Context, uri: String) {
            context.startActivity(Intent(context, ProblemDetailAct::class.java).apply {
                putExtra(DATA_EXTRA, uri)
            })
        }
    }
}
