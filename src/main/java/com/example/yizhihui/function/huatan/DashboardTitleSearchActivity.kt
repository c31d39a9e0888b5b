package com.example.yizhihui.function.huatan

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.profile.ProfileFansDetailActivity
import com.example.yizhihui.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder
import kotlinx.android.synthetic.main.activity_dashboard_title_search.*
import org.jetbrains.anko.textColor
import org.json.JSONObject

/**
 * Hosts the search field and the result list; mRecyclerView and list are its only state, and both
 * are rebuilt on each successful search.
 */
class DashboardTitleSearchActivity : AppCompatActivity() {

    /**
     * Assigned by initView, so it stays null until the first successful response arrives.
     */
    private var mRecyclerView: RecyclerView? = null
    /**
     * Holds one flattened record per result post. The same ArrayList object is handed to
     * KotlinRecycleAdapter by reference, so clearing or filling it here changes what the adapter
     * reports from getItemCount.
     */
    private var list: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_dashboard_title_search)

        super.onCreate(savedInstanceState)

        // Opens the search view already expanded with its text field active, so the user can type
        // without first tapping an icon.
        id_toolbar_search_view.visibility = View.VISIBLE
        id_toolbar_search_view.onActionViewExpanded()
        id_toolbar_search_view.isIconified = false
        id_toolbar_search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Runs only on keyboard submit; typing alone (onQueryTextChange) triggers nothing. The
            // list is emptied before the request so records from an earlier search do not stay in
            // front of the new ones. Returning false leaves the SearchView's own submit handling
            // in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                //进行查询之前，一些动作
                list?.clear()
                //查询操作
                beginToSearch(query)
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })

        tv_close.setOnClickListener(object : View.OnClickListener
        {
            // Hides the soft keyboard before finishing, since the expanded search view may still
            // be holding it open.
            override fun onClick(v: View?) {
                KeyboardUtils.hideSoftInput(this@DashboardTitleSearchActivity)
                finish()
            }
        })
    }

    /**
     * Sends one search request and, on success, appends each result to list and rebuilds the view.
     * The request always sends tabId 2 and lastId 0, so every call fetches from the start rather
     * than continuing a previous page. Every form parameter is URL-encoded as UTF-8 before being
     * joined into the body.
     */
    private fun beginToSearch(str: String) {

        // The keyword passes through GlobalValues.stringToUnicode before URL-encoding; on display,
        // stored post text goes through GlobalValues.unicode2String.
        var strNew: String = GlobalValues.stringToUnicode(str)

        try {
            Fuel.post(GlobalValues.URL_PATH)
                .body(
                    "operationCode=GetDashboardListItem"
                            + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                            + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                            + "&tabId=" + URLEncoder.encode("2", "UTF-8")
                            + "&searchKeyWord=" + URLEncoder.encode(strNew, "UTF-8")
                            + "&lastId=" + URLEncoder.encode("0", "UTF-8")
                )
                .response { _, response, result ->
                    if (response.statusCode == 200) {
                        // retVal picks the branch. "1" means resultMsg holds the post array, and
                        // any other value is passed with errMsg to GlobalValues.handleErrMsg. A
                        // non-200 status skips JSON parsing entirely and goes to showResponseMsg.
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when(retVal)
                        {
                            "1" ->
                            {
                                // resultMsg is a string holding a JSON array. Fastjson parses it,
                                // and each element is turned back into an org.json JSONObject so
                                // getString can read the fields. getString throws if a field is
                                // missing.
                                var postItems = JSON.parseArray(JSONObject(String(response.data)).getString("resultMsg"))

                                if (postItems.size >= 0) {
                                    for (j in 0 until postItems.size) {
                                        var jsonObjectPostItem= JSONObject(postItems[j].toString())

                                        var userName = jsonObjectPostItem.getString("userName")
                                        var userIcon = jsonObjectPostItem.getString("userIcon")
                                        var postTime = jsonObjectPostItem.getString("createPostTime")
                                        // Only the post text is converted (htmlToString) before
                                        // storing. Every other field is kept as the server's
                                        // string, including the "1"/"0" flags that
                                        // onBindViewHolder compares against.
                                        var postText = GlobalValues.htmlToString(jsonObjectPostItem.getString("postTextContent"))
                                        var postImage = jsonObjectPostItem.getString("postImage")
                                        // visitCount goes into the forward-count slot (index 5)
                                        // and is shown in the forward counter and passed as
                                        // post_forward_count.
                                        var forwardCount = jsonObjectPostItem.getString("visitCount")
                                        var commentCount = jsonObjectPostItem.getString("commentCount")
                                        var praiseCount = jsonObjectPostItem.getString("praiseCount")
                                        var favCount = jsonObjectPostItem.getString("favCount")
                                        var postId = jsonObjectPostItem.getString("postId")
                                        var postUserId = jsonObjectPostItem.getString("postUserId")
                                        var isUserPraised = jsonObjectPostItem.getString("bIsPraised")
                                        var isUserFaved = jsonObjectPostItem.getString("bIsFaved")
                                        var isUserFocused = jsonObjectPostItem.getString("bIsFocused")

                                        //各字段以"\u0001"拼接成一条记录，适配器按下标拆分读取
                                        val str = userName + "\u0001" + userIcon + "\u0001" + postTime + "\u0001" +
                                                postText + "\u0001" + postImage + "\u0001" + forwardCount + "\u0001" +
                                                commentCount + "\u0001" + praiseCount + "\u0001" + favCount + "\u0001" +
                                                postId + "\u0001" + isUserPraised + "\u0001" + isUserFaved + "\u0001" +
                                                isUserFocused+ "\u0001" +postUserId

                                        list.add(str)
                                    }
                                }
                                // Called after the loop even when no posts came back, so an empty
                                // result still switches the screen to the line100 view.
                                initView()
                            }
                            else ->
                            {
                                // errMsg is read only on this path. The method name of a frame
                                // from the current stack trace is prefixed to it before handing
                                // off.
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                            }
                        }

                    }
                    else
                    {
                        GlobalValues.showResponseMsg(response, this)
                    }
                }
        }
        catch (e: java.lang.Exception)
        {
            e.message
        }
    }

    /**
     * Builds the list display from the current contents of list. Each call creates a fresh
     * LinearLayoutManager and KotlinRecycleAdapter, so the adapter always shows the whole list as
     * it stands rather than being notified of individual changes.
     */
    private fun initView() {

        if(list!= null && list.size == 0)
        {
            // Empty result: line100 is shown in place of the list. Any non-empty result reverses
            // the two visibilities.
            line100.visibility = View.VISIBLE
            rv_search.visibility = View.GONE
        }
        else
        {
            line100.visibility = View.GONE
            rv_search.visibility = View.VISIBLE
        }

        mRecyclerView = findViewById<View>(R.id.rv_search) as RecyclerView
        //实例化一个线性布局管理器
        val layoutManager = LinearLayoutManager(this)
        //设置使用线性布局管理器展示
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.setLayoutManager(layoutManager)
        //通过实例化一个分割线管理器,并且设置分割线的方向，传递给RecyclerView
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The divider is drawn with the divider_line drawable instead of DividerItemDecoration's
        // default.
        dividerItemDecoration.setDrawable(this.resources.getDrawable(R.drawable.divider_line))
        //添加分割线
        mRecyclerView?.addItemDecoration(dividerItemDecoration)
        //设置动画
        mRecyclerView?.setItemAnimator(DefaultItemAnimator())
        //给RecyclerView设置适配器
        var kotlinRecycleAdapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.setAdapter(kotlinRecycleAdapter)
        //设置点击事件
        kotlinRecycleAdapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            // Registered so the adapter's click handlers, which call the listener through !!,
            // always have a target. It does nothing with the position.
            override fun onItemClickListener(position: Int) {

            }
        })
    }

    class KotlinRecycleAdapter(mContext: Context, list:ArrayList<String>) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var list: List<String>? = null
        private var context: Context? = null //上下文
        private var itemClickListener: IKotlinItemClickListener? = null

        init {
            this.context = mContext
            this.list = list
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {

            // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
            // only so the row gets the right layout params.
            return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_huaxiu, parent, false))
        }

        override fun getItemCount(): Int {
            // list is assigned in init from a non-null constructor argument, so the !! holds once
            // the adapter exists.
            return list?.size!!
        }

        class MyHolder// 构造方法
        /**
         * Looks up each child view once per holder, and onBindViewHolder writes to these fields on
         * every bind. The nine image views form a 3×3 grid inside rows line_image1 to line_image3,
         * named imageRC by row and column.
         */
        constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var userName: TextView
            var postTime: TextView
            var postContent: TextView
            var forwardCount: TextView
            var commentCount: TextView
            var praiseCount: TextView
            var image11: ImageView
            var image12: ImageView
            var image13: ImageView
            var image21: ImageView
            var image22: ImageView
            var image23: ImageView
            var image31: ImageView
            var image32: ImageView
            var image33: ImageView
            var line_image1: LinearLayout
            var line_image2: LinearLayout
            var line_image3: LinearLayout
            var imagePraise: ImageView
            var btnFocused: Button
            var userHeadImage: ImageView
            init {
                userName = itemView.findViewById(R.id.tv_huaxiu_user_name) as TextView
                postTime = itemView.findViewById(R.id.tv_post_time) as TextView
                //init post content
                postContent = itemView.findViewById(R.id.tv_huaxiu_text) as TextView
                forwardCount = itemView.findViewById(R.id.tv_huaxiu_forward_count) as TextView
                commentCount = itemView.findViewById(R.id.tv_huaxiu_comment_count) as TextView
                praiseCount = itemView.findViewById(R.id.tv_huaxiu_praise_count) as TextView
                //images
                image11 = itemView.findViewById(R.id.iv_id11)
                image12 = itemView.findViewById(R.id.iv_id12)
                image13 = itemView.findViewById(R.id.iv_id13)
                image21 = itemView.findViewById(R.id.iv_id21)
                image22 = itemView.findViewById(R.id.iv_id22)
                image23 = itemView.findViewById(R.id.iv_id23)
                image31 = itemView.findViewById(R.id.iv_id31)
                image32 = itemView.findViewById(R.id.iv_id32)
                image33 = itemView.findViewById(R.id.iv_id33)
                line_image1 = itemView.findViewById(R.id.img_plant_detail)
                line_image2 = itemView.findViewById(R.id.img_plant_detail2)
                line_image3 = itemView.findViewById(R.id.img_plant_detail3)
                imagePraise = itemView.findViewById(R.id.iv_huaxiu_praise)
                btnFocused = itemView.findViewById(R.id.btn_huaxiu_focused)
                userHeadImage = itemView.findViewById(R.id.img_user_head_image)
            }
        }

        private fun goToProfileFansDetailActivity(pos: Int, s: List<String>)
        {
            var intent = Intent(this.context, ProfileFansDetailActivity::class.java)
            intent.putExtra("user_name", s[0])
            intent.putExtra("user_icon", s[1])
            intent.putExtra("user_signature", s[0])
            this.context?.startActivity(intent)
        }


        /**
         * Copies the fields the detail screen needs from a split record s by index, plus the
         * adapter position and GlobalValues.gCurTabId. post_title is a fixed string, not a record
         * field.
         */
        private fun goToPostDetailActivity(pos: Int, s: List<String>)
        {
            var intent = Intent(this.context, PostDetail::class.java)
            intent.putExtra("post_id", s[9])
            intent.putExtra("post_title", "花秀详情")
            intent.putExtra("post_text", s[3])

            // s[4] is passed raw, still in the delimited list form that setImage trims and splits.
            var str = s[4]
            intent.putExtra("post_image", str)

            intent.putExtra("post_forward_count", s[5])
            intent.putExtra("post_comment_count", s[6])
            intent.putExtra("post_praise_count", s[7])
            intent.putExtra("user_id", s[13])
            intent.putExtra("user_icon", s[1])
            intent.putExtra("user_name", s[0])
            intent.putExtra("post_time", s[2])
            intent.putExtra("user_is_praise", s[10])
            intent.putExtra("user_is_focus", s[12])
            intent.putExtra("post_position", pos)
            intent.putExtra("post_cur_forum_type", GlobalValues.gCurTabId)

            this.context?.startActivity(intent)
        }

        /**
         * Lays out up to nine post images in the 3×3 grid. The first and last characters of str
         * are dropped and the rest is split on commas. For example, "[a,b,c,d]" gives four names,
         * so rows 1 and 2 are shown, a, b, c and d load into image11, image12, image21 and
         * image22, and image13 and image23 are made invisible. Counts 1–3 use row 1, 4–6 use rows
         * 1 and 2, 7–9 use all rows, and any other count changes nothing.
         */
        private fun setImage(holder: MyHolder, str: String) {

            // Two characters or fewer leaves nothing after both ends are trimmed, so no grid is
            // set up; onBindViewHolder applies the same length test before calling.
            if(str.length <=2)
            {
                return
            }

            var str0123456 = str.substring(1,str.length-1)
            var str01234567 = str0123456.split(",")

            // Unused cells inside a shown row are set INVISIBLE rather than GONE, so they still
            // take their space and the loaded cells stay in their grid columns.
            if (str01234567.size == 1) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.INVISIBLE
                holder.image13.visibility = View.INVISIBLE

                // Each split name is appended to GlobalValues.URL_GET_PATH to form the address
                // Glide loads.
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[0]).into(holder.image11)
            } else if (str01234567.size == 2) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[0]).into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[1]).into(holder.image12)
            } else if (str01234567.size == 3) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[0]).into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[1]).into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[2]).into(holder.image13)
            } else if (str01234567.size == 4) {
                // Four images are split two and two over rows 1 and 2, not three and one as the
                // five-image case does.
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE

                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[0]).into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[1]).into(holder.image12)

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[2]).into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[3]).into(holder.image22)

            } else if (str01234567.size == 5) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE

                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[0]).into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[1]).into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[2]).into(holder.image13)

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[3]).into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[4]).into(holder.image22)
            } else if (str01234567.size == 6) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE

                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[0]).into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[1]).into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[2]).into(holder.image13)

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[3]).into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[4]).into(holder.image22)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[5]).into(holder.image23)
            } else if (str01234567.size == 7) {
                // Seven to nine images open the third row, and cells past the count in that row
                // are INVISIBLE.
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.VISIBLE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE

                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE

                holder.image31.visibility = View.VISIBLE
                holder.image32.visibility = View.INVISIBLE
                holder.image33.visibility = View.INVISIBLE

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[0]).into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[1]).into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[2]).into(holder.image13)

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[3]).into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[4]).into(holder.image22)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[5]).into(holder.image23)

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[6]).into(holder.image31)
            } else if (str01234567.size == 8) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.VISIBLE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE

                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE

                holder.image31.visibility = View.VISIBLE
                holder.image32.visibility = View.VISIBLE
                holder.image33.visibility = View.INVISIBLE

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[0]).into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[1]).into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[2]).into(holder.image13)

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[3]).into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[4]).into(holder.image22)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[5]).into(holder.image23)

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[6]).into(holder.image31)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[7]).into(holder.image32)
            } else if (str01234567.size == 9) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.VISIBLE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE

                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE

                holder.image31.visibility = View.VISIBLE
                holder.image32.visibility = View.VISIBLE
                holder.image33.visibility = View.VISIBLE

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[0]).into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[1]).into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[2]).into(holder.image13)

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[3]).into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[4]).into(holder.image22)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[5]).into(holder.image23)

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[6]).into(holder.image31)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[7]).into(holder.image32)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + str01234567[8]).into(holder.image33)
            }
        }

        /**
         * Holds the split of the most recently bound or clicked record. Because one field serves
         * every row, the click handlers re-split list[position] before using it instead of reading
         * this value.
         */
        private var s: MutableList<String> = ArrayList()

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: MyHolder, position: Int) {

            // The whole bind runs inside one try. An exception, such as a record with fewer than
            // 14 fields, is logged under the ErrMsg tag and the remaining steps for that row are
            // skipped.
            try {
                s = list!![position].split("\u0001") as MutableList<String>

                //set user name
                holder.userName.text = s[0]
                //set post time
                holder.postTime.text = s[2]
                // Post text goes through GlobalValues.unicode2String and then to
                // GlobalValues.showFixedText with 50.
                holder.postContent.text = GlobalValues.showFixedText(GlobalValues.unicode2String(s[3]), 50)
                holder.forwardCount.text = s[5]
                holder.commentCount.text = s[6]
                holder.praiseCount.text = s[7]
                // Praise icon: a flag of "1" picks the red drawable, and any other value picks the
                // white one.
                if(s[10] == "1")
                {
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                }
                else
                {
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                }
                // Follow button: hidden on the viewer's own posts, where s[13] equals
                // GlobalValues.userLoginId. Otherwise an s[12] of "1" gives the cancel-focus style
                // with black text and "0" gives the focus style with white text. Any other flag
                // value leaves the button as this recycled row last had it.
                if (s[13] == GlobalValues.userLoginId)
                {
                    holder.btnFocused.visibility = View.INVISIBLE
                }
                else if ( s[13] != GlobalValues.userLoginId  && s[12] == "1")
                {
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "已关注"
                    holder.btnFocused.textColor = context!!.resources.getColor(R.color.black)
                    holder.btnFocused.background = context!!.resources.getDrawable(R.drawable.btnview_shape_cancel_focus)
                }
                else if( s[13] != GlobalValues.userLoginId  && s[12] == "0"   )
                {
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "+关注"
                    holder.btnFocused.textColor = context!!.resources.getColor(R.color.white)
                    holder.btnFocused.background = context!!.resources.getDrawable(R.drawable.btnview_shape_focus)
                }

                // A signature built from the current time gives each bind a new cache key, so the
                // avatar is never matched to an earlier cached copy and is fetched again on every
                // bind.
                val options = RequestOptions()
                    .signature(ObjectKey(System.currentTimeMillis()))

                Glide.with(context!!).load(GlobalValues.URL_GET_PATH + s[1])
                    .apply(options)
                    .into(holder.userHeadImage)

                //set images
                if (s[4].length > 2) {
                    // Uses the same length-above-2 test as setImage; shorter values hide all three
                    // image rows instead.
                    setImage(holder, s[4])
                } else {
                    holder.line_image1.visibility = View.GONE
                    holder.line_image2.visibility = View.GONE
                    holder.line_image3.visibility = View.GONE
                }

                // The avatar, name, follow button, forward and praise areas only report the
                // position to itemClickListener. Each listener captures position at bind time.
                holder.itemView.findViewById<RoundImageView>(R.id.img_user_head_image).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                    }
                })

                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_user_name).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                    }

                })

                // Taps on the text, the first image row and the comment area notify the listener
                // and then open the post detail screen. The record is split again here because s
                // may by now hold another row's fields.
                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_text).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split("\u0001") as MutableList<String>
                        goToPostDetailActivity(position, s)
                    }
                })

                // img_plant_detail is the same view as line_image1, so only the first image row
                // opens the detail; rows 2 and 3 have no handler here.
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split("\u0001") as MutableList<String>
                        goToPostDetailActivity(position, s)
                    }
                })

                holder.itemView.findViewById<Button>(R.id.btn_huaxiu_focused).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                    }

                })

                holder.itemView.findViewById<LinearLayout>(R.id.line_forward).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                    }

                })

                holder.itemView.findViewById<LinearLayout>(R.id.line_comment).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split("\u0001") as MutableList<String>
                        goToPostDetailActivity(position, s)
                    }

                })

                holder.itemView.findViewById<LinearLayout>(R.id.line_press_praise).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                    }

                })
            }
            catch (e:Exception)
            {
                Log.e("ErrMsg", e.message)
            }


        }

        /**
         * Must be called before the first tap, since every click handler dereferences
         * itemClickListener with !!.
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * Single callback that receives the adapter position of the tapped row.
         */
        interface IKotlinItemClickListener {
            /**
             * position item的位置
             */
            fun onItemClickListener(position: Int)
        }
    }

}
