/*
 * Shows a plant detail page in a WebView and lets the page's script open an item detail screen.
 * onCreate reads the page address from the launching intent into mUrl, then setWebView configures
 * the view and loads that address. The page reaches the bridge registered under the name android.
 * jsCallAndroidArgs takes a path, splits an id off it, and starts HuadianItemDetail with the full
 * address and the id.
 */
package com.example.yizhihui.function.plantinfo

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.huadian.HuadianItemDetail

class RecognizeFlowerResultInDetailActivity : ToolBarActivity() {

    private var mIsPullDownRefresh = false

    private val TAG = "ResultInDetail"

    private var mUrl : String = ""

    override fun onClick(v: View) {
        super.onClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_recognize_flower_result_in_detail)
        super.onCreate(savedInstanceState)
        setTitle("植物详情")

        val url = intent.getStringExtra("plant_url")
        // mUrl must be set before setWebView runs, since loadUrl reads it; without the extra it
        // keeps its initial value.
        if (url != null) mUrl = url
        initViewAndEvent()
        initData()
        setWebView()
    }

    private fun setWebView() {
        findViewById<WebView>(R.id.wv_plant_description).isVerticalScrollBarEnabled = false

        findViewById<WebView>(R.id.wv_plant_description).getSettings().builtInZoomControls = true
        findViewById<WebView>(R.id.wv_plant_description).getSettings().setSupportZoom(true)
        findViewById<WebView>(R.id.wv_plant_description).getSettings().allowFileAccess = false
        findViewById<WebView>(R.id.wv_plant_description).getSettings().javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.wv_plant_description).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.wv_plant_description).settings.databaseEnabled = true

        findViewById<WebView>(R.id.wv_plant_description).getSettings().javaScriptEnabled = true
        // The bridge is registered after JavaScript is enabled and before loadUrl, so the loaded
        // page's script can call the JsToJava methods, for example
        // android.jsCallAndroidArgs(path).
        findViewById<WebView>(R.id.wv_plant_description).addJavascriptInterface(JsToJava(), "android")
        findViewById<WebView>(R.id.wv_plant_description).loadUrl(mUrl)
    }

    private fun initViewAndEvent() {

    }

    private fun initData() {

    }

    inner class JsToJava {
        @JavascriptInterface
        fun jsCallAndroid() {
            Log.i(this@RecognizeFlowerResultInDetailActivity.TAG, "enter into fun jsCallAndroid()")
        }

        @JavascriptInterface
        fun jsCallAndroidArgs(args: String) {
            Log.i(this@RecognizeFlowerResultInDetailActivity.TAG, "jsCallAndroidArgs(), args=" + args)
            // the item id follows a fixed 23-character prefix of the path
            var id = ""
            // A 30-character path gives a 7-character id. A path shorter than 23 characters leaves
            // id empty, yet the detail activity still starts.
            if (args.length >= 23) {
                id = args.substring(23, args.length)
            }
            // The address passed on joins the base address with the whole path, not just the id.
            val url = GlobalValues.URL_VALUE + args

            val intent = Intent(activity, HuadianItemDetail::class.java)
            intent.putExtra("huadian_url", url)
            intent.putExtra("huadian_id", id)
            startActivity(intent)
        }
    }
}
