package com.example.yizhihui.function.huatan

import android.content.Context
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
import com.alibaba.fastjson.JSONArray
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.bean.FlowerbedTopicBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_topic_all.*

import org.json.JSONObject

/**
 * Activity for the all-topics screen; its list data and RecyclerView live in the companion object
 * and are shared by every instance.
 */
class TopicALLActivity : ToolBarActivity() {
    private var mAdapter: KotlinRecycleAdapter? = null
    /**
     * True only while a pull-up request is in flight. It decides whether parsed rows go to
     * listLoadmore or list, and which branch of initView runs.
     */
    private var mIsPullUpLoadMore: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_topic_all)
        super.onCreate(savedInstanceState)
        initViewAndEvent()
        // Pull-down refresh is off, so only the footer's load-more starts a request after the
        // first load.
        refreshLayoutTopicALL.setEnableRefresh(false)
        refreshLayoutTopicALL.setRefreshFooter(ClassicsFooter(this))
        refreshLayoutTopicALL.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Cleared before each page so that initView appends only the newly fetched rows to
                // list.
                listLoadmore?.clear()
                mIsPullUpLoadMore = true
                getTopicAll(mLastPostID)
            }
        })
        initData()
    }

    private fun initViewAndEvent() {
        iv_back.setOnClickListener(this)
        iv_topic_all_search.setOnClickListener(this)
    }

    private fun initData() {
        // list is shared through the companion object, so it is emptied before the first page is
        // fetched.
        list?.clear()
        getTopicAll("0")
    }

    private val TAG = "TopicALLActivity"
    /**
     * lastId is sent URL-encoded along with the login id and token, form-style in the POST body.
     * "0" asks for the first page; otherwise it is the id of the last topic already shown.
     */
    private fun getTopicAll(lastId: String) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetAllTopics&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&lastId=${URLEncoder.encode(lastId, "UTF-8")}")
                    .response { _, response, _ ->
                //获取失败响应结果
                if (response.statusCode != 200 && mIsPullUpLoadMore) {
                    // On a failed pull-up, the flag is reset and the footer is closed as failed so
                    // it stops waiting. The next branch still shows the response message for any
                    // non-200 status.
                    mIsPullUpLoadMore = false
                    refreshLayoutTopicALL.finishLoadMore(false)
                }
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                } else {
                    val jsonObj = JSONObject(response.data.toString(Charsets.UTF_8)) //返回的全部内容
                    // Only retVal "1" is treated as success; any other value goes to
                    // GlobalValues.handleErrMsg along with the server's errMsg.
                    val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")//返回的retVal值
                    when (retVal) {
                        "1" -> {
                            val listObj: JSONArray = JSON.parseArray(jsonObj.getString("resultMsg"))
                            // An empty array still reaches initView. A pull-up then just closes
                            // the footer, and a first load builds an adapter over an empty list.
                            if (listObj.size > 0) {
                                for (item in listObj.indices) {
                                    val obj = JSONObject(listObj[item].toString())
                                    val id = obj.getString("id") // 贴子id
                                    // Overwritten for every item, so after the loop it holds the
                                    // id of the last topic in the page. For ids 12, 9, 5 it ends
                                    // as "5", which the next pull-up sends as lastId.
                                    mLastPostID = id
                                    val image = obj.getString("image") // 贴子icon
                                    val title = obj.getString("title") // 贴子标题
                                    val content = GlobalValues.unicode2String(obj.getString("content"))// 贴子内容
                                    val contentShow = GlobalValues.htmlToString3(content) // 贴子内容文字去掉所有的图片信息字段
                                    val count = obj.getString("count") // 参与人数
                                    val icon = obj.getString("icon") // icon
                                    val hasReadCount = obj.getString("hasReadCount") // hasReadCount

                                    // Field order is id, image, title, text content, count, icon,
                                    // hasReadCount. The adapter reads them back by index 0 to 6,
                                    // so the order must match on both sides.
                                    val s = "$id\u0001$image\u0001$title\u0001$contentShow\u0001$count\u0001$icon\u0001$hasReadCount"
                                    if (mIsPullUpLoadMore) {
                                        listLoadmore!!.add(s)
                                    } else {
                                        list!!.add(s)
                                    }

                                }
                            }
                            initView()
                        }
                        else -> {
                            // The server's errMsg is prefixed with a method name taken from the
                            // current thread's stack trace.
                            GlobalValues.handleErrMsg(retVal,
                                    Thread.currentThread().stackTrace[2].methodName + ":" + Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg"),
                                    this)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("getTopicAll", "error msg : ${e.message}")
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.iv_topic_all_search -> {
                searchTopic()
            }
        }
    }


    /**
     * 将解析到的数据填充到视图上
     */
    private var mLastPostID = "0"
    private fun initView() {

        // On a pull-up, the adapter already holds the same ArrayList instance as list. Appending
        // to list and notifying is enough to show the new page, so the rest of the method is
        // skipped.
        if (mIsPullUpLoadMore) {
            refreshLayoutTopicALL.finishLoadMore()
            mIsPullUpLoadMore = false
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()
            return
        }
        mRecyclerView = rv_topic_all
        val ctx = this
        val mLayoutManager = LinearLayoutManager(ctx)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = mLayoutManager

        // The adapter keeps a reference to list rather than a copy; this is what lets the
        // load-more branch above add rows without rebuilding it.
        mAdapter = KotlinRecycleAdapter(ctx, list)
        mRecyclerView?.adapter = mAdapter

        // A listener must be set before any row is clicked, because the row click handler calls it
        // through !!.
        mAdapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
            }
        })
    }

    private fun searchTopic() {
    }


    companion object {

        private var mRecyclerView: RecyclerView? = null

        private var list: ArrayList<String>? = ArrayList()
        private var listLoadmore: ArrayList<String>? = ArrayList()

    }


    /**
     *  条目列表的适配器
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        /**
         * Used for inflating rows, for Glide loads and for starting the detail activity.
         */
        private var context = mContext
        private var list = list
        private var itemClickListener: IKotlinItemClickListener? = null


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            var view = LayoutInflater.from(context).inflate(R.layout.item_topics, parent, false)
            return MyHolder(view)
        }

        /**
         * Holds the split fields of the most recently bound or clicked row. Each bind overwrites
         * it, which is why the click handler re-splits its own row before navigating.
         */
        private var s: MutableList<String> = ArrayList()

        // 草花贴详情
        private fun goToTopicDetailActivity(position: Int, dataList: List<String>) {

            try {
                val topic = FlowerbedTopicBean()
                // The fields come from s, not from dataList. The click handler sets s to the
                // clicked row just before this call.
                topic.id = s[0]
                topic.image = s[1]
                topic.title = s[2]
                topic.content = s[3]
                topic.count = s[4]
                topic.icon = s[5]
                topic.hasReadCount = s[6]

                FlowerbedTopicDetailAct.start(context, topic)

            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("TopicALLActivity", "goToTopicDetailActivity: ${Unit}")
            }
        }


        override fun getItemCount(): Int {
            // Throws if list is null.
            return list?.size!!
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                s = list!![position].split("\u0001") as MutableList<String>//根据item的position获取对应的单条数据
                holder.name.text = "#${s[2]}"
                holder.content.text = s[3]
                // The participant count from field 4 is shown inside a fixed phrase; the else
                // branch below replaces this text when there is no icon data.
                holder.personCount.text = "等${s[4]}人参与"
                // Field 1 is a relative path appended to GlobalValues.URL_GET_PATH; an empty path
                // leaves the cover image as it was.
                if (s[1].isNotEmpty()) {
                    Glide.with(context).load("${GlobalValues.URL_GET_PATH}${s[1]}").into(holder.topicImage)
                }
                // A value of length 2 or less, such as "[]", is treated as having no participants,
                // and all three avatars are hidden.
                if (s[5].length > 2) {
                    // Removes the first character and the last two characters, then splits on
                    // commas. The number of pieces decides how many avatars to load.
                    val list = s[5].substring(1, s[5].length - 2).split(",") // icon
                    val count = list.size
                    // Holders are recycled, and an earlier bind may have hidden these views, so
                    // all three are made visible before the count picks which to hide again.
                    holder.image1.visibility = View.VISIBLE
                    holder.image2.visibility = View.VISIBLE
                    holder.image3.visibility = View.VISIBLE
                    when {
                        count == 1 -> {
                            Glide.with(context).load("${GlobalValues.URL_GET_PATH}${list[0]}").apply(GlobalValues.optCircle).into(holder.image1)
                            holder.image2.visibility = View.GONE
                            holder.image3.visibility = View.GONE
                        }
                        count == 2 -> {
                            Glide.with(context).load("${GlobalValues.URL_GET_PATH}${list[0]}").apply(GlobalValues.optCircle).into(holder.image1)
                            Glide.with(context).load("${GlobalValues.URL_GET_PATH}${list[1]}").apply(GlobalValues.optCircle).into(holder.image2)
                            holder.image3.visibility = View.GONE
                        }
                        count == 3 -> {
                            Glide.with(context).load("${GlobalValues.URL_GET_PATH}${list[0]}").apply(GlobalValues.optCircle).into(holder.image1)
                            Glide.with(context).load("${GlobalValues.URL_GET_PATH}${list[1]}").apply(GlobalValues.optCircle).into(holder.image2)
                            Glide.with(context).load("${GlobalValues.URL_GET_PATH}${list[2]}").apply(GlobalValues.optCircle).into(holder.image3)
                        }
                    }
                } else {
                    holder.image1.visibility = View.GONE
                    holder.image2.visibility = View.GONE
                    holder.image3.visibility = View.GONE
                    holder.personCount.text = "暂时还没有人参与"
                }


                // A new listener is set on every bind and captures this row's position.
                holder.itemView.findViewById<LinearLayout>(R.id.line1).setOnClickListener {
                    this.itemClickListener!!.onItemClickListener(position)
                    this.s = list!![position].split("\u0001") as MutableList<String>//根据item的position获取对应的单条数据
                    goToTopicDetailActivity(position, list!!)
                }
            } catch (e: Exception) {
                Log.e("ErrMsg", e.message)
            }
        }

        /**
         * 去除list中的重复的数据
         */
        private fun removeSameItem() {
            // Compares each element with all earlier ones and removes it on the first match, so
            // the first occurrence is kept. After a removal i is stepped back so the element that
            // shifted into slot i is checked too.
            var i = 0
            while (i < list!!.size) {
                for (j in 0 until i) {
                    if (list!![i] == list!![j]) {
                        list!!.removeAt(i)
                        i--
                        break
                    }
                }
                i++
            }
        }

        /**
         * 封装Item，类似于Adapter的getView中使用的holder
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            /**
             * The views are looked up once per holder and reused on every bind; a null itemView
             * throws here.
             */
            var topicImage: ImageView = itemView!!.findViewById<View>(R.id.iv_topic_image) as ImageView
            var name: TextView = itemView!!.findViewById<View>(R.id.tv_topic_name) as TextView
            var content: TextView = itemView!!.findViewById<View>(R.id.tv_topic_content) as TextView
            var image1: ImageView = itemView!!.findViewById<View>(R.id.iv_head_image1) as ImageView
            var image2: ImageView = itemView!!.findViewById<View>(R.id.iv_head_image2) as ImageView
            var image3: ImageView = itemView!!.findViewById<View>(R.id.iv_head_image3) as ImageView
            var personCount: TextView = itemView!!.findViewById<View>(R.id.tv_person_count) as TextView
        }

        /**
         * Callback for a row click, given the adapter position; it is called before the detail
         * screen opens.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }
    }
}
