/*
 * Shows a `HuadianFragment` inside `R.id.container`, built from one string passed in the launching
 * intent. `start` stores that string under `DATA_EXTRA`. `onCreate` sets the layout, wires the
 * back button, then reads the string back out and commits the fragment.
 */
package com.example.yizhihui.function.huatan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.function.main.HuadianFragment
import kotlinx.android.synthetic.main.act_problem_detail.*

class BannerDetailAct : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_problem_detail)
        super.onCreate(savedInstanceState)
        setOnclickListener(onClickListener, *arrayOf(btnBack))
        parseIntent()
    }

    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnBack -> onBackPressed()
        }
    }

    private fun parseIntent() {
        // This is null when the activity is launched without going through `start`; the value goes
        // straight to `HuadianFragment.newInstance`.
        val uri = intent.getStringExtra(DATA_EXTRA)
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.container, HuadianFragment.newInstance(uri))
        transaction.commit()
    }

    companion object {
        val DATA_EXTRA = "DATA_EXTRA"
        /**
         * This is the way to open this screen, so the key used here always matches the one
         * `parseIntent` reads.
         */
        fun start(context: Context, uri: String) {
            val intent = Intent(context, BannerDetailAct::class.java)
            intent.putExtra(DATA_EXTRA, uri)
            (context).startActivity(intent)

        }
    }
}
