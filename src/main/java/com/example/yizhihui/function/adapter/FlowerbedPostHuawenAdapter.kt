/*
 * Binds a list of flowerbed posts into RecyclerView rows, with an optional header view at adapter
 * position 0. setHeader stores the header, which adds one to the item count and makes ItemAction
 * subtract one to reach the list index. ItemAction fills in the user name, avatar, text, counts,
 * praise icon and first post image, and sends clicks on several child views to one shared
 * callback. setPostImages parses a bracketed, comma-separated image string and writes the split
 * paths back onto the bean.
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
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.FlowerbedPostBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

/**
 * The count, view-type and bind checks all test whether headerView is initialized; hasHeader is
 * only set alongside it for outside callers.
 */
class FlowerbedPostHuawenAdapter(val context: Context, val list: List<FlowerbedPostBean>): BaseRcAdapter() {
    private lateinit var headerView: View
    private val TAG = "FlowerbedPostAdapter2"
    private val ITEM_HEAD = -1
    var hasHeader = false
        private set
    private lateinit var itemClickCallBack: ItemClickCallBack

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    fun setHeader(view: View) {
        headerView = view
        hasHeader = true
    }

    /**
     * For example, five posts with a header set give six rows.
     */
    override fun ItemCount() = if (!::headerView.isInitialized) list.size else list.size + 1

    /**
     * Non-header rows return their own position as the view type, so each row gets a distinct
     * type; -1 is reserved for the header and is used only once a header is set.
     */
    override fun getItemViewType(position: Int): Int {
        if (::headerView.isInitialized && position == 0) {
            return ITEM_HEAD
        }
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRcHolder {
        // The header holder wraps the same headerView instance passed to setHeader.
        if (viewType == ITEM_HEAD && ::headerView.isInitialized) {
            return BaseRcHolder(headerView)
        }
        val view = LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false)
        return BaseRcHolder(view)
    }

    override fun getItemLayoutId() = R.layout.item_huawen2

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {

        if (getItemViewType(position) == ITEM_HEAD) {
            return
        }
        //实际数据位置重定义
        val realPosition = if (::headerView.isInitialized) position - 1 else position
        val item = list[realPosition]
        holder!!.itemView.apply {
            val tvUserName = findViewById<TextView>(R.id.tv_huawen_user_name)
            val tvSignature = findViewById<TextView>(R.id.tv_huawen_signature)
            val tvText = findViewById<TextView>(R.id.tv_huawen_text)
            val tvCommentCount = findViewById<TextView>(R.id.tv_huawen_comment_count)
            val tvPraiseCount = findViewById<TextView>(R.id.tv_huawen_praise_count)
            val tvVisitCount = findViewById<TextView>(R.id.tv_visit_count)
            val ivPraise = findViewById<ImageView>(R.id.iv_huawen_praise)
            val ivHead = findViewById<ImageView>(R.id.img_user_head_image)
            val ivImage = findViewById<ImageView>(R.id.iv_id11)
            val liImage = findViewById<LinearLayout>(R.id.line_huawen_image)
            val liThree = findViewById<LinearLayout>(R.id.line_three_function)
            val liWriteComment = findViewById<LinearLayout>(R.id.line_write_comment)
            // Each listener passes the list index rather than the adapter position, and does
            // nothing while no callback has been set.
            liImage.setOnClickListener{ if (::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, realPosition)}
            liThree.setOnClickListener{ if (::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, realPosition)}
            tvText.setOnClickListener{ if (::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, realPosition)}
            ivHead.setOnClickListener{ if (::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, realPosition)}
            tvUserName.setOnClickListener{ if (::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, realPosition)}
            liWriteComment.setOnClickListener{ if (::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, realPosition)}
            // Any exception, such as a null userName, postTextContent or postImage hitting !!, is
            // logged and leaves the rest of the row unbound.
            try {
                //推文头像获取
                val options: RequestOptions = RequestOptions()
                    .signature(ObjectKey(System.currentTimeMillis()))
                    .circleCrop()
                val userIcon = GlobalValues.URL_GET_PATH + item.userIcon + "&width=50&height=50"
                Glide.with(this@FlowerbedPostHuawenAdapter.context).load(userIcon).apply(options).into(ivHead)

                //推文中文本内容除去html标签
                tvUserName.text = GlobalValues.showFixedText2(item.userName!!, 8)
                val showText = GlobalValues.htmlToString3(item.postTextContent!!)
                tvText.text = GlobalValues.unicode2String(showText)
                tvVisitCount.text = item.visitCount
                tvCommentCount.text = item.commentCount
                tvPraiseCount.text = item.praiseCount
                setPostImages(this, item)
                //是否点过赞显示不同图片
                ivPraise.setImageResource(
                    when (item.bIsPraised) {
                        "1" -> R.drawable.btn_forum_heartpraise_red_question
                        else -> R.drawable.btn_forum_heartpraise_grey_question
                    }
                )
            } catch (e: Exception) {
                Log.e(TAG, "ItemAction: ${e.printStackTrace()}", )
            }
        }
    }

    private fun setPostImages(view: View, item: FlowerbedPostBean) {
        val ivImage = view.findViewById<ImageView>(R.id.iv_id11)
        val liImage = view.findViewById<LinearLayout>(R.id.line_huawen_image)
        // A length of 2 or less, such as "[]", counts as no images.
        if (item.postImage!!.length <= 2) {
            //空列表
            liImage.visibility = View.GONE
        } else {
            //处理图片数据
            val picUrl = item.postImage!!.substring(1, item.postImage!!.length - 1)
            val split = picUrl.split(",")

            //限制图片数量在9以内
            val picsNum: Int = split.size
            // split always returns at least one element. Only the first image is loaded, and when
            // there are more than 9, visibility is left as it was.
            if (picsNum in 1..9) {
                liImage.visibility = View.VISIBLE
                val userIcon = GlobalValues.URL_GET_PATH + split[0] + "&width=500&height=500"
                ImageLoadHelper.init().with(context).loadToImage(userIcon, ivImage)
            }
            // The full split list is stored whatever the count, including when it exceeds 9.
            item.realPostImage = split.toMutableList()
        }
    }


}
