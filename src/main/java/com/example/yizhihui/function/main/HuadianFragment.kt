/*
 * Shows a web page inside a fragment and lets that page open native screens. The page loads on the
 * lazy-load callback, and again on each pull-to-refresh. A refresh raises isPullDownRefresh, so
 * setWebView bypasses the cache, ends the refresh animation and clears the flag. The page is given
 * the JsToJava bridge under the name "android", whose methods start detail or topic activities.
 */
package com.example.yizhihui.function.main

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseLazyFragment
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.huadian.HuadianItemDetail
import com.example.yizhihui.function.huatan.TopicALLActivity
import com.example.yizhihui.function.huatan.TopicDetail
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_huadian.*

class HuadianFragment : BaseLazyFragment() {
    // Set by the refresh listener and read by setWebView. It is cleared after each refreshed load
    // so that later loads use the cache again.
    private var isPullDownRefresh = false
    // Assigned only by newInstance(uri). setWebView checks isInitialized, so a fragment built
    // without it shows the channel page.
    private lateinit var uri: String
    private val curTabType = 1

    companion object {
        fun newInstance(): HuadianFragment {
            return HuadianFragment()
        }

        /**
         * The path is appended to GlobalValues.URL_VALUE. An empty string shows the same page as
         * the no-argument factory.
         */
        fun newInstance(uri: String): HuadianFragment {
            val fragment1 = HuadianFragment()
            fragment1.uri = uri
            return fragment1
        }

        val TAG: String = HuadianFragment::class.java.simpleName

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_huadian, container, false)
    }

    // The refresh listener is bound here, and the page itself loads in onLazyLoad.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewAndEvent()
        initData()
    }

    override fun onLazyLoad() {
        setWebView()
    }

    private fun parseId() {
    }

    private fun initViewAndEvent() {

        refreshLayoutHuadian.setRefreshHeader(ClassicsHeader(activity))
        refreshLayoutHuadian.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isPullDownRefresh = true
                setWebView()
            }

        })
    }

    private fun setWebView() {

        wv_id.isVerticalScrollBarEnabled = false
        wv_id.settings.builtInZoomControls = true
        wv_id.settings.setSupportZoom(true)
        wv_id.settings.allowFileAccess=true
        wv_id.settings.javaScriptCanOpenWindowsAutomatically = true
        wv_id.settings.setDomStorageEnabled(true)
        wv_id.settings.setDatabaseEnabled(true)
        wv_id.settings.javaScriptEnabled=true
        // A refresh uses LOAD_NO_CACHE to fetch a fresh page. Other loads use
        // LOAD_CACHE_ELSE_NETWORK and reuse cached content when it is present.
        wv_id.settings.cacheMode = if (isPullDownRefresh) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_CACHE_ELSE_NETWORK

        // This covers three cases: a non-empty uri, an empty uri, or an unset uri. The last two
        // load flower_channel.aspx.
        if (this::uri.isInitialized){
            if (!TextUtils.isEmpty(uri))
                wv_id.loadUrl(GlobalValues.URL_VALUE +uri)
            else
                //加载网络页面
                wv_id.loadUrl("${GlobalValues.URL_VALUE}flower_channel.aspx")
        }else{
            wv_id.loadUrl("${GlobalValues.URL_VALUE}flower_channel.aspx")

        }


        // Methods marked @JavascriptInterface become callable from the page as window.android.
        wv_id!!.addJavascriptInterface(JsToJava(), "android")

        // This runs right after loadUrl starts the load, so the header closes before the page has
        // finished loading.
        if (isPullDownRefresh) {
            refreshLayoutHuadian.finishRefresh()
            isPullDownRefresh = false
        }
    }

    private fun initData() {

    }

    // Each method takes values from the page, packs them into Intent extras and starts an activity
    // hosted by this fragment's activity.
    inner class JsToJava {
        @JavascriptInterface
        fun OpenActivity(args: String) {


            // The item id follows the first 23 characters of the page path
            var id: String
            // A 30-character path gives the last 7 characters as the id. Any path of 23 characters
            // or fewer gives an empty id.
            if (args.length >= 23) {
                id = args.substring(23, args.length)
            } else {
                id = ""
            }
            var url = "${GlobalValues.URL_VALUE}$args"


            val intent = Intent(activity, HuadianItemDetail::class.java)
            intent.putExtra("huadian_url", url)
            intent.putExtra("huadian_id", id)
            startActivity(intent)

        }




        /**
         * The id is passed on unchanged, along with a "topic_from_webview" marker set to "1".
         */
        @JavascriptInterface
        fun OpenTopicDetail(id: String) {

            val intent = Intent(activity, TopicDetail::class.java)
            intent.putExtra("topic_from_webview", "1")
            intent.putExtra("topic_id", id)
            startActivity(intent)


        } @JavascriptInterface
        fun OpenTopicAll() {

            val intent = Intent(activity, TopicALLActivity::class.java)
            startActivity(intent)


        }

        @JavascriptInterface
        fun CloseActivity() {


        }

        @JavascriptInterface
        fun jsCallAndroid() {


        }

        @JavascriptInterface
        fun jsCallAndroidArgs(args: String) {

            // This uses the same 23-character split as OpenActivity.
            var id: String
            if (args.length >= 23) {
                id = args.substring(23, args.length)
            } else {
                id = ""
            }
            val url = "${GlobalValues.URL_VALUE}$args"


            val intent = Intent(activity, HuadianItemDetail::class.java)
            intent.putExtra("huadian_url", url)
            intent.putExtra("huadian_id", id)
            // This is the only difference from OpenActivity: the detail screen also receives
            // huadian_is_banner set to "1".
            intent.putExtra("huadian_is_banner", "1")
            startActivity(intent)


        }

    }




}
