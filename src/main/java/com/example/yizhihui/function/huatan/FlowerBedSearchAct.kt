/*
 * Runs a search screen for flower beds. It keeps a history of past keywords in SharedPreferences
 * and shows it newest-first in a wrapping row layout, and it shows hot search terms fetched over
 * HTTP in a two-column grid. onCreate builds both lists and their adapters in initView before
 * initData loads history and requests hot terms, because both loaders write into those lateinit
 * lists and adapters. The search key, a history tap and a hot-term tap all go through doSearch,
 * which records the keyword and opens the result screen.
 */
package com.example.yizhihui.function.huatan

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.FlowerBedHistoryAdapter
import com.example.yizhihui.function.adapter.FlowerBedPopularAdapter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetHotSearchListParam
import com.example.yizhihui.utils.TurnDataUtil
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import kotlinx.android.synthetic.main.act_flowerbed_search.*

import java.util.Collections
import java.util.LinkedHashSet

class FlowerBedSearchAct : BaseActivity() {

    /**
     * Insertion order is kept and duplicates are dropped; re-adding an existing keyword leaves it
     * at its old position, so searching "rose" again does not move it to the front.
     */
    private var historySet = LinkedHashSet<String>()
    private val SaveMode = "History"
    private val SaveOrder = "HistoryOrder"
    internal lateinit var listHistory: ArrayList<String>
    private lateinit var historyAdapter: FlowerBedHistoryAdapter
    internal lateinit var listPopular: ArrayList<String>
    internal lateinit var popularAdapter: FlowerBedPopularAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_flowerbed_search)
        super.onCreate(savedInstanceState)
        // initView must come first: getHistory calls turnSetToList, which touches listHistory and
        // historyAdapter and would throw if they were still uninitialized.
        initView()
        initData()
    }

    private fun initView() {
        initEditSearch()
        initHistoryRc()
        initPopularRc()
        showSoftInput()
        setOnclickListener(onClickListener, *arrayOf(btnCancel, btnClearRecord))
    }

    private fun initData() {
        getHistory()
        getHotSearchList()
    }

    /**
     * 软键盘相关
     */
    private fun showSoftInput() {
        edtSearch.isFocusable = true
        edtSearch.isFocusableInTouchMode = true
        edtSearch.requestFocus()
        // ALWAYS_VISIBLE asks the window to show the keyboard as it gains focus, so the user can
        // type at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun hideSoftInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edtSearch.windowToken, 0)
    }

    private fun initEditSearch() {
        edtSearch.setOnEditorActionListener(TextView.OnEditorActionListener { textView, i, keyEvent ->
            when (i) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val str = edtSearch.text.toString().trim()
                    // Blank or whitespace-only input starts no search, but the action is still
                    // consumed by returning true.
                    if (!TextUtils.isEmpty(str)) {
                        doSearch(str)
                    }
                    return@OnEditorActionListener true
                }
            }
            // Other editor actions are not handled here and are left to the default behaviour.
            return@OnEditorActionListener false
        })
    }

    private fun doSearch(text: String) {
        addHistory(text)
        FlowerbedSearchResultAct.start(this, text)
    }

    /**
     * 历史记录相关
     */
    // 历史记录的数据保存
    internal lateinit var sharedPreferences: SharedPreferences

    private fun getHistory() {
        // The guard makes loading happen once per activity instance, however many times this is
        // called.
        if (!::sharedPreferences.isInitialized) {
            sharedPreferences = application.getSharedPreferences("FlowerHistory", Context.MODE_PRIVATE)
            historySet.clear()
            // The ordered string is read first so its order wins; entries found only in the set
            // are then appended at the end. An empty stored string splits into [""], which the
            // filter drops.
            historySet.addAll(sharedPreferences.getString(SaveOrder, "")!!.split("\u0001").filter { it.isNotEmpty() })
            historySet.addAll(sharedPreferences.getStringSet(SaveMode, Collections.emptySet()))
            turnSetToList()
        }
    }

    private fun turnSetToList() {
        listHistory.clear()
        listHistory.addAll(historySet)
        // historySet is oldest-first, so reversing shows the latest first: a, b, c displays as c,
        // b, a.
        listHistory.reverse()
        historyAdapter.notifyDataSetChanged()
    }

    private fun addHistory(keyWord: String) {
        historySet.add(keyWord)
        turnSetToList()
        // Every change is written back at once; apply() saves asynchronously.
        synchronizeShare()
    }

    private fun synchronizeShare() {
        sharedPreferences.edit().putStringSet(SaveMode, historySet).putString(SaveOrder, historySet.joinToString("\u0001")).apply()
    }

    private fun initHistoryRc() {
        rcSearchHistory.isNestedScrollingEnabled = false
        listHistory = ArrayList()
        val layoutManager = FlexboxLayoutManager(this).apply {
            flexDirection = FlexDirection.ROW // 主轴为水平方向，起点在左端
            justifyContent = JustifyContent.FLEX_START// 左对齐
            alignItems = AlignItems.FLEX_START // 定义项目在交叉轴上如何对齐,
        }
        rcSearchHistory.layoutManager = layoutManager
        historyAdapter = FlowerBedHistoryAdapter(this, listHistory)
        rcSearchHistory.adapter = historyAdapter
        historyAdapter.setOnItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    R.id.btnDelete -> deleteHistory(position)
                    R.id.tvHistory -> doSearch(listHistory[position])
                }
            }
        })
    }

    /**
     * The default -1 means clear everything, which is how btnClearRecord calls it.
     */
    private fun deleteHistory(position: Int = -1) {
        if (position != -1) {
            // position indexes the reversed listHistory, so the set entry is removed by value, not
            // by index.
            historySet.remove(listHistory[position])
            listHistory.removeAt(position)
        } else {
            listHistory.clear()
            historySet.clear()
        }
        // Clearing also persists, writing an empty set and an empty joined string.
        synchronizeShare()
        historyAdapter.notifyDataSetChanged()
    }

    /**
     * 热门搜索
     */
    private fun getHotSearchList() {
        HttpRequest.httpGet(this, GetHotSearchListParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val list = TurnDataUtil.turnToList(response, String::class.java)
                // A null parse leaves the previous terms shown, and onFail does nothing, so a
                // failed request leaves the grid as it was.
                if (list != null) {
                    listPopular.clear()
                    for (str: String in list) {
                        listPopular.add(GlobalValues.unicode2String(str))
                    }
                    popularAdapter.notifyDataSetChanged()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {}
        })
    }

    private fun initPopularRc() {
        rcPopularSearch.isNestedScrollingEnabled = false
        val layoutManager = GridLayoutManager(this, 2)
        rcPopularSearch.layoutManager = layoutManager
        listPopular = ArrayList()
        popularAdapter = FlowerBedPopularAdapter(this, listPopular)
        rcPopularSearch.adapter = popularAdapter
        popularAdapter.setOnItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // Tapping a hot term also adds it to the history through doSearch.
                doSearch(listPopular[position])
            }
        })
    }

    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnCancel -> onBackPressed()
            R.id.btnClearRecord -> deleteHistory()
        }
    }


    override fun onBackPressed() {
        // The keyboard is hidden before the screen closes; the Cancel button goes through here as
        // well.
        hideSoftInput()
        super.onBackPressed()

    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, FlowerBedSearchAct::class.java)
            (context).startActivity(intent)
        }
    }
}
