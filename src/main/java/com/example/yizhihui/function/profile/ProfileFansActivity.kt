package com.example.yizhihui.function.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.yizhihui.R
import com.example.yizhihui.event.OperateFansEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import java.net.URLEncoder
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_profile_fans.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ProfileFansActivity : ToolBarActivity() {

    private val TAG = "ProfileFansAct"

    /**
     * Any OperateFansEvent posted on the bus reloads the whole list from the first page on the
     * main thread; this works only because onCreate registers the activity with registerEventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: OperateFansEvent) {
        initData()
    }

    private var adapter: KotlinRecycleAdapter? = null
    /**
     * The load-more listener and the handler are both set up before the first initData call, so
     * the first page can already be extended.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_fans)
        super.onCreate(savedInstanceState)
        title = "我的粉丝"

        registerEventBus()

        // The handler is stored in a public companion field so it can be reached without an
        // activity reference; a message with what == 1 reloads the list, and any other message is
        // ignored.
        mProfileFansMsgHandler = @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) initData()
            }
        }

        // Pull-to-refresh is turned off, so paging only works through the footer's load-more
        // gesture.
        refreshLayoutFans.setEnableRefresh(false)
        refreshLayoutFans.setRefreshFooter(ClassicsFooter(this))
        refreshLayoutFans.setOnLoadMoreListener(OnLoadMoreListener {
            // With nothing loaded there is no last id to page from, so the footer is closed at
            // once and no request is sent.
            if (list?.isEmpty()!!) {
                refreshLayoutFans.finishLoadMore()
                return@OnLoadMoreListener
            }
            // The buffer is cleared so that initView appends only the page that is about to
            // arrive, not one that was already merged.
            listLoadmore?.clear()
            mIsPullUpLoadMore = true
            getFansList(mLastPostID)
        })

        initData()
    }

    /**
     * Resets paging: the shared list is emptied and lastId "0" asks for the first page;
     * mLastPostID then moves forward as records arrive.
     */
    private fun initData() {
        list?.clear()
        getFansList("0")
    }

    private var mLastPostID: String = "0"
    private var mIsPullUpLoadMore: Boolean = false
    /**
     * itemLastID is "0" for the first page or the id of the last record already shown; all values
     * are URL-encoded into a form-style body.
     */
    private fun getFansList(itemLastID: String) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetUserFans&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&lastId=${URLEncoder.encode(itemLastID, "UTF-8")}")
                    .response { request, response, result ->
                        if (response.statusCode != 200 && mIsPullUpLoadMore) {
                            mIsPullUpLoadMore = false
                            refreshLayoutFans.finishLoadMore(false)
                        }
                        if (response.statusCode != 200)
                            GlobalValues.showResponseMsg(response, this)
                        else {
                            // retVal "1" means success and resultMsg carries the array of fans;
                            // any other value goes to handleErrMsg, tagged with the caller's
                            // method name from the stack trace and the server's errMsg.
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    val array = JSON.parseArray(org.json.JSONObject(String(response.data)).getString("resultMsg"))
                                    if (array.size > 0){
                                        for (i in array.indices) {
                                            val jsonObject = JSONObject(array[i].toString())
                                            // mLastPostID is overwritten on every record, so after
                                            // the loop it holds the id of the page's last record,
                                            // which the next load-more sends as lastId.
                                            mLastPostID = jsonObject.getString("id")
                                            val userId = jsonObject.getString("fanId")
                                            val userName = jsonObject.getString("name")
                                            val imageUrl = jsonObject.getString("bitmap")
                                            val isFocusUser = jsonObject.getString("fanStatus")
                                            val signature = jsonObject.getString("signature")
                                            val msg = "$userName\u0001$imageUrl\u0001$userId\u0001$signature\u0001$isFocusUser"
                                            if (mIsPullUpLoadMore) {
                                                listLoadmore!!.add(msg)
                                            } else list!!.add(msg)
                                        }
                                    }
                                    // initView runs even when the array is empty, so the empty
                                    // view can still appear and a load-more footer still gets
                                    // closed.
                                    initView()
                                }
                                else -> GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:${Json(String(response.data)).obj().getString("errMsg")}", this)
                            }
                        }
                    }
        } catch (e: Exception) {
            e.message
        } finally {
        }
    }


    override fun onClick(v: View) {
        if (v.id == R.id.toolbar_button_back) {
            // Returns RESULT_OK together with the intent this activity was started with.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 关注好友
     */
    private fun foucsMyFans(operCode: String, fanId: String, position: Int, listdata: ArrayList<String>) {
        // The row is split before the request is sent; on success only index 4 (fan status) is
        // replaced, and the other fields are written back unchanged.
        val listString = listdata[position]
        val s = listString.split("\u0001") as MutableList<String>
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=$operCode&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&id=${URLEncoder.encode(fanId, "UTF-8")}")
                    .response { request, response, result ->
                        if (response.statusCode != 200)
                            GlobalValues.showResponseMsg(response, this@ProfileFansActivity)
                        else {
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    // SetFocusUser stores status "1", which shows as mutual
                                    // follow; any other code, here CancelFocusUser, stores "0".
                                    if (operCode == "SetFocusUser") s[4] = "1" else s[4] = "0"
                                    var msg = ""
                                    for (index in s) {
                                        msg += "$index\u0001"
                                    }
                                    listdata[position] = msg.substring(0, msg.length - 1)
                                    if (mRecyclerView != null && mRecyclerView!!.adapter != null)
                                        // Rebinding only this row makes onBindViewHolder redraw
                                        // the button from the stored status.
                                        mRecyclerView!!.adapter!!.notifyItemChanged(position)
                                }
                                else -> GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:${Json(String(response.data)).obj().getString("errMsg")}", this@ProfileFansActivity)
                            }
                        }
                    }
        } catch (e: Exception) {
            e.message
        } finally {

        }
    }


    /**
     * 初始化UI
     */
    private fun initView() {
        // This runs after every successful page; a layout manager is attached only if the view
        // does not have one yet.
        mRecyclerView = findViewById<RecyclerView>(R.id.profile_fans_recycler_view)
        val mLinManager = LinearLayoutManager(this)
        mLinManager.orientation = LinearLayoutManager.VERTICAL
        if (mRecyclerView?.layoutManager == null) mRecyclerView?.layoutManager = mLinManager

        //添加Android自带的分割线
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
        mRecyclerView?.addItemDecoration(dividerItemDecoration)

        mRecyclerView?.itemAnimator = DefaultItemAnimator()

        // A load-more keeps the existing adapter: the footer is closed, the buffer is appended to
        // the shared list the adapter already reads, and the view is refreshed, skipping the
        // empty-view check and adapter setup below.
        if (mIsPullUpLoadMore) {
            refreshLayoutFans.finishLoadMore()
            mIsPullUpLoadMore = false
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()
            return
        }
        setEmptyUI()
        // The adapter holds a reference to the shared companion list, so later appends and status
        // rewrites show up after a notify call.
        adapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.adapter = adapter
        // The adapter's click handlers call this listener with !!, so it must be set before any
        // row is clicked; here it does nothing.
        adapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {

            }
        })
    }

    /**
     * The empty view is only made visible here, when the list has no entries.
     */
    private fun setEmptyUI() {
        if (list?.isEmpty()!!) {
            val empty = findViewById<LinearLayout>(R.id.line_empty)
            empty.visibility = View.VISIBLE
        }
    }

    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        private var context: Context = mContext
        private var list: ArrayList<String>? = list
        /**
         * Holds the split fields of the row bound most recently; the follow-button handler splits
         * its own row again before reading the fields.
         */
        private var s: MutableList<String> = mutableListOf()
        private var itemClickListener: IKotlinItemClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            var view = LayoutInflater.from(context).inflate(R.layout.item_profile_fans, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount() = list?.size!!

        class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var textUserName: TextView = itemView.findViewById<TextView>(R.id.text_user_name)
            var userSignature: TextView = itemView.findViewById<TextView>(R.id.text_user_signature)
            var userIcon: ImageView = itemView.findViewById<ImageView>(R.id.img_user_head_image)
            var fanStatus: Button = itemView.findViewById<Button>(R.id.btn_focused)
        }

        /**
         * 跳转到他人详情界面
         */
        private fun goToProfileFansDetailActivity(position: Int) {
            Log.e("ProfileFansAct","goToProfileFansDetailActivity: position = $position")
           try {
               // Index 2 of the stored row is the fan id, which is passed to UserDetailAct.start;
               // a bad row is logged instead of being thrown.
               val s = list!![position].split("\u0001") as MutableList<String>
               UserDetailAct.start(context, s[2])
           }catch (e:Exception){
               e.printStackTrace()
               Log.e("ProfileFansAct","goToProfileFansDetailActivity: ${Unit}")
           }

        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                s = list!![position].split("\u0001") as MutableList<String>
                holder.textUserName.text = s[0]
                holder.userSignature.text = s[3]
                // Status "1" shows the gray mutual-follow style; any other value shows the follow
                // button style.
                if (s[4] == "1") {
                    holder.fanStatus.text = "互相关注"
                    holder.itemView.findViewById<Button>(R.id.btn_focused).background = context.resources.getDrawable(R.drawable.btnview_shape_cancel_focus2)
                    holder.fanStatus.setTextColor(ContextCompat.getColor(context, R.color.gray))
                } else {
                    holder.fanStatus.text = "+关注"
                    holder.itemView.findViewById<Button>(R.id.btn_focused).background = context.resources.getDrawable(R.drawable.btnview_shape_focus2)
                    holder.fanStatus.setTextColor(ContextCompat.getColor(context, R.color.huaJiang))
                }
                // Using the current time as the Glide signature gives each bind a new cache key,
                // so the avatar is fetched again instead of being taken from Glide's cache.
                var options = RequestOptions()
                        .signature(ObjectKey(System.currentTimeMillis()))
                        .circleCrop()
                Glide.with(context)
                        .load("${GlobalValues.URL_GET_PATH}${s[1]}&width=100&height=100")
                        .apply(options)
                        .into(holder.userIcon)

                //icon image click
                holder.itemView.findViewById<RoundImageView>(R.id.img_user_head_image).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        goToProfileFansDetailActivity(position)
                    }
                })

                //nameId click
                holder.itemView.findViewById<TextView>(R.id.text_user_name).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        goToProfileFansDetailActivity(position)
                    }

                })

                // The button changes its look at once, before the server replies; foucsMyFans then
                // updates the stored status only if the call succeeds.
                holder.itemView.findViewById<Button>(R.id.btn_focused).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        // The row is split again at click time, so the current status is read,
                        // including any change made since the row was bound.
                        s = list!![position].split("\u0001") as MutableList<String>
                        val status = s[4]
                        if (status == "1") {
                            holder.itemView.findViewById<Button>(R.id.btn_focused).text = "+关注"
                            holder.itemView.findViewById<Button>(R.id.btn_focused).setTextColor(context.resources.getColor(R.color.huaJiang))
                            holder.itemView.findViewById<Button>(R.id.btn_focused).background = context.resources.getDrawable(R.drawable.btnview_shape_focus2)
                        } else {
                            holder.itemView.findViewById<Button>(R.id.btn_focused).text = "互相关注"
                            holder.itemView.findViewById<Button>(R.id.btn_focused).setTextColor(context.resources.getColor(R.color.black))
                            holder.itemView.findViewById<Button>(R.id.btn_focused).background = context.resources.getDrawable(R.drawable.btnview_shape_cancel_focus2)
                        }
                        // The status before the click decides the request: "1" cancels the follow,
                        // anything else sets it.
                        val operCode = if (status == "1") {
                            "CancelFocusUser"
                        } else "SetFocusUser"

                        (context as ProfileFansActivity).foucsMyFans(operCode, s[2], position, list!!)
                    }
                })
            } catch (e: Exception) {
                Log.e("ErrMsg", e.message)
            }
        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }
    }

    companion object {
        /**
         * Shared by all instances of the activity; this list is why initData clears it before
         * loading again.
         */
        private var mRecyclerView: RecyclerView? = null
        private var list: ArrayList<String>? = arrayListOf()
        private var listLoadmore: ArrayList<String>? = arrayListOf()
        var mProfileFansMsgHandler: Handler? = null
    }

}
