package com.example.yizhihui.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.event.DelFavItemEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.huadian.HuadianItemDetail
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.httpPost
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_profile_fav.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ProfileFavActivity : ToolBarActivity() {

    private val TAG = "ProfileFavActivity"
    /**
     * Id of the last item in the most recent response, sent as lastId on the next load-more;
     * initData passes "0" for the first request instead.
     */
    private var mLastPostID = "0"
    /**
     * True from the footer trigger until the response is handled; it routes parsed rows to
     * listLoadmore and makes initView append rather than rebuild.
     */
    private var mIsPullUpLoadMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_fav)
        super.onCreate(savedInstanceState)
        title = "我的收藏"
        // onReceivedEvent only fires if this activity is subscribed, so registration comes before
        // any deletion can post the event.
        registerEventBus()
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {

        // Pull-down refresh is off; the footer load-more is the only way to fetch further pages.
        refreshLayoutFav.setEnableRefresh(false)
        refreshLayoutFav.setRefreshFooter(ClassicsFooter(this))

        refreshLayoutFav.setOnLoadMoreListener {
            // With nothing loaded yet there is no lastId to page from, so the footer is simply
            // closed.
            if (list.isEmpty()) {
                refreshLayoutFav.finishLoadMore()
            } else {
                //先清除加载后的数据
                listLoadmore.clear()
                mIsPullUpLoadMore = true
                getFavList(mLastPostID)
            }
        }
    }

    private fun getFavList(itemLastId: String) {

        try {
            // The body is form-encoded by hand, so each value is URL-encoded to keep '&' or '=' in
            // ids or tokens from splitting fields.
            GlobalValues.URL_PATH.httpPost()
                    .body("operationCode=GetUserFav" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&lastId=" + URLEncoder.encode(itemLastId,"UTF-8")
                    )
                    .response{ _,response, _ ->
                        if(response.statusCode != 200 && mIsPullUpLoadMore) {
                            // Resets the flag and closes the footer as failed, so a failed page
                            // does not leave the footer spinning or the next load in the wrong
                            // mode.
                            mIsPullUpLoadMore = false
                            refreshLayoutFav.finishLoadMore(false)
                        }
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response,this)
                        }else{
                            // retVal "1" is success; any other value takes errMsg from the same
                            // body and hands it to handleErrMsg.
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    // resultMsg is itself JSON array text, so it is parsed a
                                    // second time.
                                    val resultMsg = JSONObject(String(response.data)).getString("resultMsg")
                                    val jsonArray = JSON.parseArray(resultMsg)
                                    if (jsonArray.size > 0) {
                                        for (i in 0 until jsonArray.size) {
                                            val getItem = jsonArray.get(i).toString()
                                            val item = JSONObject(getItem)
                                            val huadianId = item.getString("itemId")
                                            val huadianTitle = item.getString("title")
                                            val huadianPicId = item.getString("picId")
                                            val huadianContent =
                                                    GlobalValues.htmlToString(item.getString("content"))
                                            val huadianTime = item.getString("time")
                                            // Overwritten for every item, so after the loop it
                                            // holds the last item's id; an empty page leaves it
                                            // unchanged.
                                            mLastPostID = item.getString("id")	//ID用于后续查询
                                            val listItem =
                                                    "$huadianId\u0001$huadianTitle\u0001$huadianPicId\u0001$huadianContent\u0001$huadianTime"
                                            if (mIsPullUpLoadMore) {
                                                listLoadmore.add(listItem)
                                            } else {
                                                list.add(listItem)
                                            }
                                        }
                                    }
                                    // Runs even for an empty page, so a load-more that returns
                                    // nothing still closes the footer and clears the flag.
                                    initView()
                                }
                                else -> {
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    // The error text is prefixed with a method name taken from the
                                    // current stack, then ":".
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,this)
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            Log.e(TAG, "getFavList: ${e.printStackTrace()}")
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
    }

    companion object {

        /**
         * Companion fields outlive any single activity, so a new instance sees rows left by an
         * earlier one until initData clears them.
         */
        private var mRecyclerView : RecyclerView? = null
        /**
         * The adapter is given this same ArrayList, so changes made here show up once the adapter
         * is notified.
         */
        private var list = ArrayList<String>()
        /**
         * Staging for one load-more page; it is cleared before each request and copied into list
         * by initView.
         */
        private var listLoadmore = ArrayList<String>()
    }

    private fun initData() {
        // Cleared first because the shared list may still hold rows from a previous instance.
        list.clear()
        getFavList("0")
    }

    /**
     *  del a item of the fav post list.
     */
    fun delAItemOfFavList(id : String, position : Int) {

        try {
            GlobalValues.URL_PATH.httpPost()
                    .body("operationCode=DelUserFav" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&favPostId=" + URLEncoder.encode(id,"UTF-8")
                    )
                    .response{ _,response, _ ->
                        if (response.statusCode != 200) {

                            GlobalValues.showResponseMsg(response,this)
                        }else{
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    // position was captured when the row was bound; the range
                                    // update that follows rebinds later rows so their click
                                    // handlers get their new, shifted positions.
                                    list.removeAt(position)
                                    // 刷新被删除的地方
                                    mRecyclerView?.adapter?.notifyItemRemoved(position);
                                    // 刷新被删除数据，以及其后面的数据
                                    mRecyclerView?.adapter?.notifyItemRangeChanged(position, list.size - position);
                                    //若列表为空，发送通知
                                    if(list.isEmpty()) {
                                        Log.i(TAG, "delAItemOfFavList: list is empty.")
                                        // onReceivedEvent then calls initView with the flag false,
                                        // which reaches setEmptyUI and shows the empty view.
                                        post(DelFavItemEvent())
                                    }
                                }
                                else -> {
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,this)
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            e.message
        }

    }

    /**
     * 初始化视图
     */
    private fun initView() {

        // The layout manager is set only on the first call; later calls keep it.
        mRecyclerView = findViewById(R.id.rv_profile_fav)
        if (mRecyclerView?.layoutManager == null) {
            val linearLayoutManager = LinearLayoutManager(this)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            mRecyclerView?.layoutManager = linearLayoutManager
        }

        /**
         * judge whether is loading mode
         */
        if (mIsPullUpLoadMore) {
            refreshLayoutFav.finishLoadMore()
            mIsPullUpLoadMore = false

            // Staged rows join the list the adapter already holds, so a full notify is enough and
            // no new adapter is needed.
            list.addAll(listLoadmore)
            mRecyclerView?.adapter?.notifyDataSetChanged()

        } else {

            setEmptyUI()

            // Each non-load-more pass builds a new adapter, including the pass triggered by the
            // last deletion.
            val adapter = KotlinRecycleAdapter(this, list)
            mRecyclerView?.adapter = adapter
            // itemClickListener is lateinit and every navigation click calls it first, so without
            // this registration those clicks would throw.
            adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
                override fun onItemClickListener(position: Int) {
                    // navigation is handled by the adapter itself
                }
            })
        }

    }

    /**
     * set empty view if empty
     */
    private fun setEmptyUI(){
        // Only ever makes the empty view visible; nothing here hides it again.
        if (list.isEmpty()) {
            val emptyUI = findViewById<LinearLayout>(R.id.line_empty)
            emptyUI.visibility = LinearLayout.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: DelFavItemEvent) {
        initView()
    }

    class KotlinRecycleAdapter(private var mContext: Context, private var  list: ArrayList<String>) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        private lateinit var itemClickListener : IKotlinItemClickListener
        /**
         * Scratch split of the current row, reassigned on every bind and every click, so no
         * handler trusts an earlier value.
         */
        private var s = listOf<String>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {

            val contentView = LayoutInflater.from(mContext).inflate(R.layout.item_profile_fav,parent,false)
            return MyHolder(contentView)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        private fun goToPostDetailActivity(itemId: String){

            // The detail page receives both the bare itemId and a full page URL built from
            // URL_VALUE.
            val postUrl = GlobalValues.URL_VALUE + "huadian_detail.aspx?id=" + itemId
            Log.i("ProfileFavActivity", "goToPostDetailActivity(): $postUrl")
            val intent = Intent(mContext,HuadianItemDetail::class.java)
            intent.putExtra("huadian_id",itemId)
            intent.putExtra("huadian_url",postUrl)
            intent.putExtra("huadian_is_banner","1")
            mContext.startActivity(intent)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {

            try {
                // Indices follow the order built in getFavList; a row with fewer than five parts
                // throws and is caught below.
                s = list[position].split("\u0001")
                holder.textHuadianTitle.text = s[1]
                holder.textHuadianContent.text = s[3]
                holder.textHuadianTime.text = s[4]
                // picId becomes a query value, e.g. "42" loads URL_GET_PATH +
                // "42&width=200&height=200".
                Glide.with(mContext).load(GlobalValues.URL_GET_PATH+s[2]+"&width=200&height=200").into(holder.ivHuadianPic)

                holder.itemView.findViewById<TextView>(R.id.tv_huadian_title).setOnClickListener {
                    // The row is split again at click time because s may since have been
                    // overwritten by other binds.
                    itemClickListener.onItemClickListener(position)
                    s = list[position].split("\u0001")
                    goToPostDetailActivity(s[0])
                }

                holder.itemView.findViewById<LinearLayout>(R.id.line_fav_text).setOnClickListener {
                    itemClickListener.onItemClickListener(position)
                    s = list[position].split("\u0001")
                    goToPostDetailActivity(s[0])
                }
                holder.itemView.findViewById<LinearLayout>(R.id.line_image).setOnClickListener {
                    itemClickListener.onItemClickListener(position)
                    s = list[position].split("\u0001")
                    goToPostDetailActivity(s[0])
                }
                // Sends the itemId and the bound position; the cast succeeds only with the
                // activity context that initView passes in.
                holder.itemView.findViewById<ImageView>(R.id.iv_fav_delete).setOnClickListener {
                    s = list[position].split("\u0001")
                    (mContext as ProfileFavActivity).delAItemOfFavList(s[0], position)
                }

            } catch (e: Exception) {
                // A failed bind leaves the holder partly filled with its previous contents.
                Log.e("ErrMsg", e.message)
            }

        }

        /**
         *  click listener
         *  @param itemClickListener
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The !! makes holder creation fail at once if the item layout lacks one of these
             * views.
             */
            var textHuadianTitle = itemView.findViewById<TextView>(R.id.tv_huadian_title)!!
            var textHuadianContent = itemView.findViewById<TextView>(R.id.tv_huadian_content)!!
            var textHuadianTime = itemView.findViewById<TextView>(R.id.tv_huadian_time)!!
            var ivHuadianPic = itemView.findViewById<ImageView>(R.id.iv_huadian_pic)!!
        }

        /**
         * Called with the bound position before each detail navigation; the activity's
         * implementation does nothing.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position : Int)
        }

    }
}
