/*
 * Binds a list of FlowerbedPostBean posts into RecyclerView rows on top of BaseRcAdapter,
 * optionally preceded by one header view. Once setHeader has run, ItemCount adds one row,
 * getItemViewType marks position 0 as ITEM_HEAD, onCreateViewHolder wraps the stored header view
 * instead of inflating item_dynamic2, and ItemAction skips the header and shifts later positions
 * down by one into the list. Each data row shows its text, day and month, and up to four image
 * thumbnails. Taps on the text or the image area go to the optional ItemClickCallBack, and
 * setPostImages writes the split image names back onto the bean.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.FlowerbedPostBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

class DynamicAndQestionAdapter constructor(
    val context: Context,
    val list: List<FlowerbedPostBean>
) : BaseRcAdapter() {

    private val TAG = "DynamicAndQestionAdapter"

    /**
     * Negative, so it never matches a data row's view type, which is that row's non-negative
     * position.
     */
    private val ITEM_HEAD = -1

    internal lateinit var headerView: View

    /**
     * Only read through getHasHeader; the adapter's own header checks test whether headerView is
     * initialized, which setHeader sets at the same time.
     */
    private var hasHeader = false

    internal lateinit var itemClickCallBack: ItemClickCallBack

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    fun setHeader(view: View) {
        headerView = view
        hasHeader = true
    }

    fun getHasHeader(): Boolean {
        return hasHeader
    }

    /**
     * With a header and 5 posts this returns 6; without a header it returns 5.
     */
    override fun ItemCount(): Int {
        if (this::headerView.isInitialized)
            return list.size + 1
        else
            return list.size
    }

    override fun getItemViewType(position: Int): Int {
        if (this::headerView.isInitialized && position == 0) {
            return ITEM_HEAD
        }
        // Every non-header row uses its adapter position as view type; onCreateViewHolder inflates
        // the same layout for any type other than ITEM_HEAD.
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRcHolder {
        // The same header View instance is wrapped each time this branch runs.
        if (viewType == ITEM_HEAD && this::headerView.isInitialized)
            return BaseRcHolder(headerView)
        val view = LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false)
        return BaseRcHolder(view)
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        var realPosition = position
        val viewType = getItemViewType(position)
        if (viewType == ITEM_HEAD)
            return
        if (this::headerView.isInitialized) {
            // With a header, adapter position 3 reads list index 2.
            realPosition = position - 1
        } else {
            // 不用Header时， 第一个view为实际数据
        }
        val bean = list.get(realPosition)
        val view = holder!!.itemView
        val tv_post_content = view.findViewById<TextView>(R.id.tv_post_content)
        val line_images = view.findViewById<LinearLayout>(R.id.line_images)
        // The callback receives realPosition, the index into list, not the adapter position.
        tv_post_content.setOnClickListener { item ->
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(item, realPosition)
            }
        }
        line_images.setOnClickListener { item ->
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(item, realPosition)
            }
        }
        // A failure here, such as a null postTextContent hitting the !!, is printed and skips the
        // remaining steps, so the date and images of that row stay unbound.
        try {
            var text = bean.postTextContent!!
            text = GlobalValues.htmlToString3(text)
            tv_post_content.text = GlobalValues.unicode2String(text)
            setMonthAndDay(view, bean)
            setPostImages(view, bean)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setMonthAndDay(itemView: View, item: FlowerbedPostBean) {
        val tv_date_day = itemView.findViewById<TextView>(R.id.tv_date_day)
        val tv_date_month = itemView.findViewById<TextView>(R.id.tv_date_month)
        try {
            val text = item.createPostTime ?: return
            if (text.isNotEmpty()) {
                // The time is split on a space, then its first part on "/", taking index 2 as day
                // and index 1 as month; a date part "x/7/15" shows "15" and "7月". Fewer than three
                // parts throws, and the catch below prints it.
                val head = text.split(" ")
                if (head.isNotEmpty()) {
                    val dates = head[0].split("/")
                    if (dates.isNotEmpty()) {
                        tv_date_day.text = dates[2]
                        tv_date_month.text = dates[1] + "月"
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setPostImages(itemView: View, item: FlowerbedPostBean) {
        val tv_pictures = itemView.findViewById<TextView>(R.id.tv_pictures)
        val iv_1_up = itemView.findViewById<ImageView>(R.id.iv_1_up)
        val iv_1_down = itemView.findViewById<ImageView>(R.id.iv_1_down)
        val iv_2_up = itemView.findViewById<ImageView>(R.id.iv_2_up)
        val iv_2_down = itemView.findViewById<ImageView>(R.id.iv_2_down)
        val line_right = itemView.findViewById<LinearLayout>(R.id.line_right)
        val line_images = itemView.findViewById<LinearLayout>(R.id.line_images)
        var postImage = item.postImage
        Log.i("HuawenFragment", "setPostImages: postImage=$postImage")
        // postImage is read as a bracketed, comma-separated list, so a length of 2 or less (e.g.
        // "[]") means no images and hides the count and image area. A null value throws, which the
        // catch in ItemAction handles.
        if (postImage!!.length <= 2) { // 无图
            tv_pictures.visibility = View.GONE
            line_images.visibility = View.GONE
            return
        }
        // Strips the first and last characters and splits on commas without trimming: "[a,b,c]"
        // gives ["a","b","c"], while "[a, b]" keeps the leading space in " b".
        postImage = postImage.substring(1, postImage.length - 1)
        val images = postImage.split(",")
        try {
            line_images.visibility = View.VISIBLE
            tv_pictures.visibility = View.VISIBLE
            // line_right is shown by default; only the one-image case hides it again.
            line_right.visibility = View.VISIBLE
            when (images.size) {

                1 -> {
                    // Each URL appends the image name and a 200×200 size request to URL_GET_PATH.
                    val url1 = "${GlobalValues.URL_GET_PATH}${images[0]}&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(url1, iv_1_up)
                    iv_1_up.visibility = View.VISIBLE
                    iv_1_down.visibility = View.GONE
                    line_right.visibility = View.GONE
                }

                2 -> {
                    val url1 = "${GlobalValues.URL_GET_PATH}${images[0]}&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(url1, iv_1_up)
                    val url2 = "${GlobalValues.URL_GET_PATH}${images[1]}&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(url2, iv_2_up)
                    iv_1_up.visibility = View.VISIBLE
                    iv_2_up.visibility = View.VISIBLE
                    iv_1_down.visibility = View.GONE
                    iv_2_down.visibility = View.GONE
                }

                3 -> {

                    val url1 = "${GlobalValues.URL_GET_PATH}${images[0]}&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(url1, iv_1_up)
                    val url2 = "${GlobalValues.URL_GET_PATH}${images[1]}&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(url2, iv_2_up)
                    val url3 = "${GlobalValues.URL_GET_PATH}${images[2]}&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(url3, iv_2_down)
                    iv_1_up.visibility = View.VISIBLE
                    iv_1_down.visibility = View.GONE
                    iv_2_up.visibility = View.VISIBLE
                    iv_2_down.visibility = View.VISIBLE
                }

                in 4..9 -> {
                    val url1 = "${GlobalValues.URL_GET_PATH}${images[0]}&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(url1, iv_1_up)
                    val url2 = "${GlobalValues.URL_GET_PATH}${images[1]}&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(url2, iv_1_down)
                    val url3 = "${GlobalValues.URL_GET_PATH}${images[2]}&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(url3, iv_2_up)
                    val url4 = "${GlobalValues.URL_GET_PATH}${images[3]}&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(url4, iv_2_down)
                    iv_1_up.visibility = View.VISIBLE
                    iv_1_down.visibility = View.VISIBLE
                    iv_2_up.visibility = View.VISIBLE
                    iv_2_down.visibility = View.VISIBLE
                }
                else -> Log.e(TAG, "setPostImages: the count of images is not correct.")
            }
            tv_pictures.text = "共" + images.size + "张"
            // Stores the split names on the bean, so its realPostImage reflects the last bind.
            item.realPostImage = images.toMutableList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_dynamic2
    }
}
