/*
 * Search result screen. start passes the keyword as an intent extra, and onCreate shows it in a
 * read-only search field. It then places a FlowerbedPostFrag built from that keyword in
 * R.id.container. Tapping the header or the field reopens FlowerBedSearchAct. If the extra is
 * missing, no fragment is added and keyword stays unassigned.
 */
package com.example.yizhihui.function.huatan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseActivity
import kotlinx.android.synthetic.main.act_flowerbed_search_result.*

class FlowerbedSearchResultAct : BaseActivity() {

    private lateinit var keyword: String

    companion object{
        val KEY_WORD = "KEY_WORD"

        fun start(context: Context, keyword: String) {
            Intent(context, FlowerbedSearchResultAct::class.java).apply {
                putExtra(KEY_WORD, keyword)
                context.startActivity(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_flowerbed_search_result)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView(){
        setOnclickListener(onClickListener, llSearchHeader, edtSearch)
    }

    private fun initData(){
        parseIntent()
    }

    private fun parseIntent(){
        intent.getStringExtra(KEY_WORD)?.let {
            keyword = it
            edtSearch.apply {
                setText(keyword)
                // With focus disabled, a tap on the field reaches onClickListener instead of
                // starting an edit.
                isFocusable = false
                isFocusableInTouchMode = false
            }
            setFragment()
        }
    }

    private fun setFragment(){
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, FlowerbedPostFrag.getFragment(keyword))
                .commit()
    }

    val onClickListener = View.OnClickListener {
        FlowerBedSearchAct.start(this)
    }
}
