/*
 * Binds a list of FlowerbedPostBean posts into RecyclerView rows, with an optional single header
 * view placed at position 0 by setHeader. ItemAction turns the adapter position into a list index,
 * fills the author line and post text, and then hands the images, follow button, liker avatars,
 * like button and comments to private helpers. Several of those helpers set up their own nested
 * child RecyclerView adapter. Most row clicks go to itemClickCallBack with the list index. Image
 * clicks go to secondItemClickCallBack with both the post index and the image index. Both
 * callbacks are checked for initialization only when a click happens, so clicks are ignored until
 * a callback is set.
 */
package com.example.yizhihui.function.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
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
import com.example.yizhihui.function.profile.UserDetailAct
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.listener.SecondItemClickCallBack
import com.example.yizhihui.utils.DensityUtils
import com.example.yizhihui.utils.ImageLoadHelper
import com.example.yizhihui.view.FlowerbedImagesView

/**
 * 吐槽适配器
 */
@SuppressLint("SetTextI18n")
class FlowerbedPostAdapter(val context: Context, val list: List<FlowerbedPostBean>) : BaseRcAdapter() {

    /**
     * Left unset until setItemClickCallBack is called. Every listener that uses it checks
     * ::itemClickCallBack.isInitialized first.
     */
    internal lateinit var itemClickCallBack: ItemClickCallBack
    /**
     * Receives image taps as (view, post list index, image index) from the nested image views.
     */
    internal lateinit var secondItemClickCallBack: SecondItemClickCallBack

    /**
     * Set only through setHeader. The count and view-type logic check headerView's initialization
     * rather than this flag.
     */
    var hasHeader: Boolean = false
        private set
    internal lateinit var headerView: View
    /**
     * View type reserved for the header row. Data rows use their own position as their type, which
     * is never negative.
     */
    private val ITEM_HEAD: Int = -1

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    fun setSecondItemClickCallBack(secondItemClickCallBack: SecondItemClickCallBack) {
        this.secondItemClickCallBack = secondItemClickCallBack
    }

    /**
     * Once called, this changes the item count and shifts every data row down by one. The header
     * cannot be removed afterwards.
     */
    fun setHeader(view: View) {
        headerView = view
        hasHeader = true
    }

    override fun ItemCount(): Int {
        // With a header, 5 posts give 6 rows.
        return if (!::headerView.isInitialized) list.size else list.size + 1
    }

    /**
     * Non-header rows return their own position as the type. onCreateViewHolder therefore inflates
     * the post layout for every type except ITEM_HEAD.
     */
    override fun getItemViewType(position: Int): Int {
        return if (::headerView.isInitialized && position == 0) {
            ITEM_HEAD
        } else position
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flowerbed_post
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRcHolder {
        // The header view instance is wrapped directly rather than inflated, so only one holder
        // can ever show it.
        if (viewType == ITEM_HEAD && ::headerView.isInitialized) {
            return BaseRcHolder(headerView)
        }
        val view = LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false)
        return BaseRcHolder(view)
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        var realPosition = position
        // The header row has nothing to bind.
        if (getItemViewType(position) == -1) {
            return
        }
        // 有头部时数据位置需减一
        if (::headerView.isInitialized) {
            // With a header, adapter position 3 binds list[2]. The click listeners below report
            // this list index, not the adapter position.
            realPosition--
        }
        val item = list[realPosition]
        val itemView = holder!!.itemView
        val ivHead = itemView.findViewById<ImageView>(R.id.ivHead)
        val llItem = itemView.findViewById<LinearLayout>(R.id.llItem)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val tvLevel = itemView.findViewById<TextView>(R.id.tvLevel)
        val tvAddress = itemView.findViewById<TextView>(R.id.tvAddress)
        val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        val tvPostContent = itemView.findViewById<TextView>(R.id.tvPostContent)
        // The whole card and the avatar both report the same list index. Callers can tell them
        // apart by the view passed in.
        llItem.setOnClickListener { v ->
            if (::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(v, realPosition)
            }
        }
        ivHead.setOnClickListener { v ->
            if (::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(v, realPosition)
            }
        }
        // The icon path is appended to GlobalValues.URL_GET_PATH, followed by query parameters
        // that request a 50x50 image.
        var headUrl = GlobalValues.URL_GET_PATH + item.userIcon + "&width=50&height=50"
        ImageLoadHelper.init().with(context).loadToImage(headUrl, ivHead)
        tvName.text = item.userName
        tvLevel.text = context.getString(R.string.level2) + item.level
        tvTime.text = item.createPostTime
        tvAddress.text = item.address

        //文字内容
        if (!TextUtils.isEmpty(item.postTextContent)) {
            tvPostContent.visibility = View.VISIBLE
            // The content is first converted from HTML to text, then unicode escapes are decoded,
            // before the topic prefix is added or its length is measured.
            var content = GlobalValues.unicode2String(GlobalValues.htmlToString3(item.postTextContent!!))
            if (item.topicTitle != null && !TextUtils.isEmpty(item.topicTitle)) {
                // Topic "abc" and text "hi" give "#abc hi". The topic prefix counts toward the
                // 80-character limit below.
                content = "#" + item.topicTitle + " " + content
            }
            // A 100-character text keeps its first 77 characters, then "..." and the watch-more
            // string are appended.
            if (content.length > 80) {
                var subContent = content.substring(0,77) + "..." + context.getString(R.string.watch_more);
                content = subContent
            }
            val builder = SpannableString(content)
            val colorId = ContextCompat.getColor(context, R.color.blue_7295CE)
            if (item.topicTitle != null &&  !TextUtils.isEmpty(item.topicTitle)){
                val span = ForegroundColorSpan(colorId)
                // The colored span covers "#" plus the title. For "#abc hi" that is indices 0 to
                // 4, which leaves the space uncolored.
                builder.setSpan(span, 0, item.topicTitle!!.length + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // The content has already been shortened at this point. Truncated text is 80
            // characters plus the watch-more string, so this is true for truncated posts whenever
            // that string is non-empty. Untruncated text is at most 80 characters, so it gets no
            // span here.
            if (content.length > 80){
                val span2 = ForegroundColorSpan(colorId)
                // Colors only the last four characters of the truncated text.
                builder.setSpan(span2, content.length - 4, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            tvPostContent.text = builder
        } else {
            tvPostContent.visibility = View.GONE
        }

        //图片列表
        setPostImages(itemView, item, realPosition)

        //关注按钮
        setFocus(itemView, item, realPosition)

        //点赞头像列表
        setFocusHeaderAndNumber(itemView, item)

        //点赞按钮
        setLike(itemView, item, realPosition)

        //评论列表
        setComment(itemView, item, realPosition)
    }

    /**
     * 设置图片列表
     */
    private fun setPostImages(view: View, item: FlowerbedPostBean, position: Int) {
        val rcPicture = view.findViewById<RecyclerView>(R.id.rcPicture)
        val fivPicture = view.findViewById<FlowerbedImagesView>(R.id.fivPicture)
        // When realPostImage is null, neither image view is touched.
        if (item.realPostImage != null) {
            val imageSize = item.realPostImage!!.size
            // Exactly 3 or 6 images use the custom FlowerbedImagesView, and the grid is hidden.
            if (imageSize == 3 || imageSize == 6) {
                fivPicture.visibility = View.VISIBLE
                rcPicture.visibility = View.GONE
                fivPicture.setItemClickCallBack(object : ItemClickCallBack {
                    override fun onClick(view: View, position2: Int) {
                        if (::secondItemClickCallBack.isInitialized){
                            // position is the post's list index and position2 is the tapped
                            // image's index.
                            secondItemClickCallBack.secondItemClickCallBack(view, position, position2)
                        }
                    }
                })
                fivPicture.setImageData(item.realPostImage!!)
            } else {
                fivPicture.visibility = View.GONE
                rcPicture.visibility = View.VISIBLE
                var spanCount = 3
                // 2 or 4 images use two columns. Any other count, such as 1, 5 or 9, uses three
                // columns.
                if (imageSize == 2 || imageSize == 4) {
                    spanCount = 2
                }
                val adapter = FlowerbedPostImageAdapter(context, item.realPostImage!!, FlowerbedPostImageAdapter.POTST_LIST)
                val manager = GridLayoutManager(context, spanCount)
                adapter.setItemClickCallBack(object : ItemClickCallBack {
                    override fun onClick(view: View, position2: Int) {
                        if (::secondItemClickCallBack.isInitialized){
                            secondItemClickCallBack.secondItemClickCallBack(view, position, position2)
                        }
                    }
                })
                val layoutParams = rcPicture.layoutParams
                if (spanCount == 2){
                    // The two-column grid is held to 232dp wide. The three-column grid fills the
                    // parent.
                    layoutParams.width = DensityUtils.dpToPx(context, 232)
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                rcPicture.layoutParams = layoutParams
                rcPicture.layoutManager = manager
                rcPicture.adapter = adapter
            }
        }
    }

    /**
     * 设置点赞按钮
     */
    @SuppressLint("SetTextI18n")
    private fun setLike(view: View, item: FlowerbedPostBean, position: Int) {
        val btnLike = view.findViewById<TextView>(R.id.btnLike)
        // Only the string "1" selects the red icon. Any other value, including null, shows the
        // grey icon.
        val icon = when (item.bIsPraised) {
            "1" -> R.drawable.btn_forum_heartpraise_red_flowershow
            else -> R.drawable.btn_forum_heartpraise_grey_flowershow
        }
        val drawableLike = ContextCompat.getDrawable(context, icon)!!
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
        // here for the icon to appear.
        drawableLike.setBounds(0, 0, drawableLike.minimumWidth, drawableLike.minimumHeight)
        btnLike.setCompoundDrawables(drawableLike,
                null, null, null)
        // praiseCount is a numeric string. A null or non-numeric value throws here.
        if (item.praiseCount!!.toInt() > 0) {
            // The count replaces the label only when it is greater than zero. Otherwise the plain
            // "like" text is shown.
            btnLike.text = item.praiseCount
        } else {
            btnLike.text = context.getString(R.string.like)
        }
        btnLike.setOnClickListener { v ->
            if (::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(v, position)
            }
        }
    }

    /**
     * 设置点赞人数和点赞头像列表
     */
    private fun setFocusHeaderAndNumber(view: View, item: FlowerbedPostBean) {
        val tvLikeNum = view.findViewById<TextView>(R.id.tvLikeNum)
        val rcLikeHead = view.findViewById<RecyclerView>(R.id.rcLikeHead)
        if (item.praiseCount!!.toInt() > 0) {
            tvLikeNum.visibility = View.VISIBLE
            tvLikeNum.text = String.format(context.getString(R.string.person_likes), item.praiseCount)
        } else {
            // INVISIBLE keeps the space reserved, unlike GONE.
            tvLikeNum.visibility = View.INVISIBLE
        }
        // The child adapter is cleared so this row shows no avatars for this post.
        if (item.userHeadList == null || item.userHeadList!!.isEmpty()) {
            rcLikeHead.adapter = null
            return
        }
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = FlowerbedPostHeaderAdapter(context, item.userHeadList!!)
        rcLikeHead.layoutManager = manager
        rcLikeHead.adapter = adapter
    }

    /**
     * 设置关注按钮
     */
    private fun setFocus(view: View, item: FlowerbedPostBean, position: Int) {
        val btnFocused = view.findViewById<TextView>(R.id.btnFocused)

        //不是自己 并且不是个人中心页面 显示关注按钮
        if (TextUtils.equals(item.postUserId, GlobalValues.userLoginId) || context is UserDetailAct) {
            btnFocused.visibility = View.GONE
        } else {
            btnFocused.visibility = View.VISIBLE
            // Only "1" counts as already followed. That state shows the subscribed text with the
            // view not selected. Every other value shows the subscribe text with the view
            // selected.
            when (item.bIsFocused) {
                "1" -> {
                    btnFocused.isSelected = false
                    btnFocused.text = context.getString(R.string.subscribed)
                }
                else -> {
                    btnFocused.isSelected = true
                    btnFocused.text = context.getString(R.string.add_subscribe)
                }
            }
            // A follow tap reports the list index, the same as the card and avatar taps. The
            // caller tells them apart by the view.
            btnFocused.setOnClickListener { v ->
                if (::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(v, position)
                }
            }
        }
    }

    /**
     * 设置评论列表
     */
    @SuppressLint("StringFormatMatches")
    private fun setComment(view: View, item: FlowerbedPostBean, position: Int) {
        val rcComment = view.findViewById<RecyclerView>(R.id.rcComment)
        val btnWatchMoreComment = view.findViewById<TextView>(R.id.btnWatchMoreComment)
        val btnComment = view.findViewById<TextView>(R.id.btnComment)
        // This numeric-string parse throws on null or non-numeric commentCount, just as the like
        // count does.
        if (item.commentCount!!.toInt() > 0) {
            btnComment.text = item.commentCount
        } else {
            btnComment.text = context.getString(R.string.comment)
        }
        // With no inline comments, the list is cleared and the watch-more button is hidden. The
        // method returns before a click listener is attached.
        if (item.comments == null || item.comments!!.isEmpty()) {
            rcComment.adapter = null
            btnWatchMoreComment.visibility = View.GONE
            return
        }
        // The count used here is commentCount, not the size of comments. A post with 5 comments
        // but only 3 included still shows "watch all".
        if (item.commentCount!!.toInt() > 3) {
            btnWatchMoreComment.visibility = View.VISIBLE
            btnWatchMoreComment.text = String.format(context.getString(R.string.watch_all_comments), item.commentCount)
        } else {
            btnWatchMoreComment.visibility = View.GONE
        }
        val adapter = FlowerbedPostCommentAdapter(context, item.comments!!)
        val manager = LinearLayoutManager(context)
        rcComment.layoutManager = manager
        rcComment.adapter = adapter

        //显示评论更多
        btnWatchMoreComment.setOnClickListener { v -> if (::itemClickCallBack.isInitialized) { itemClickCallBack.onClick(v, position)
        }
        }
    }
}
