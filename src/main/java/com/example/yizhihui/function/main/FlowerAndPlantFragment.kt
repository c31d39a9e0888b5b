package com.example.yizhihui.function.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseFragment
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.huatan.DashboardItemDetailActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

import org.json.JSONObject

class FlowerAndPlantFragment : BaseFragment(){

    /**
     * Sent as the tabId form field, so this fragment only ever requests tab 1.
     */
    private  val curTabType = 1;

    /**
     * Packed rows, one per post, with field order 0 userName, 1 userIcon, 2 createPostTime, 3
     * postTextContent, 4 postImage, 5 visitCount, 6 commentCount, 7 praiseCount, 8 favCount, 9
     * postId, 10 bIsPraised, 11 bIsFaved. initData replaces it on every load, and each adapter
     * keeps the instance it was given.
     */
    private var list : ArrayList<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.fragment_dashboard_flower_plant, container, false)
    }

    /**
     * Loading starts here rather than in onCreateView because initView finds the RecyclerView
     * through the activity, which needs this fragment's view to be attached already.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.v("DashboardFragment", "-----------FlowerAndPlantFragment()::onActivityCreated--------")

        initData();
    }

    private  fun initView(){

        // If the view is not found, every ?. call below does nothing, but an adapter and a
        // listener are still created.
        val recyclerView  = activity?.findViewById<RecyclerView>(R.id.listview_camp1)
        //可以通过方法设置竖直布局
        recyclerView?.layoutManager = LinearLayoutManager(requireContext()).apply { this.orientation = LinearLayoutManager.VERTICAL }
        recyclerView?.addItemDecoration(DividerItemDecoration(requireContext(),DividerItemDecoration.VERTICAL).apply { this.setDrawable(resources.getDrawable(R.drawable.divider_line)) })
        recyclerView?.itemAnimator = DefaultItemAnimator()

        // A fresh adapter is built on each successful load and gets the current list reference.
        val adapter = KotlinRecycleAdapter(requireContext(), list);
        recyclerView?.adapter = adapter
        //点击item
        adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
                // Reverses the packing done in initData, so the indices below follow the field
                // order listed on `list`.
                val itemData: List<String> = list!![position].split("\u0001")

                val intent = Intent(getActivity(), DashboardItemDetailActivity::class.java)

                intent.putExtra("userName", itemData[0]);
                // The full content is used here, unlike the truncated row text; for example,
                // position 0 with content "abc" gives "主题1-abc".
                intent.putExtra("textTitle", "主题" + (position+1).toString() + "-" +itemData[3]);
                intent.putExtra("postCreateTime",itemData[2]);
                intent.putExtra("postTextContent",itemData[3]);
                intent.putExtra("visitCount",itemData[5]);
                intent.putExtra("commentCount",itemData[6]);
                intent.putExtra("praiseCount",itemData[7]);
                intent.putExtra("favCount",itemData[8]) ;
                intent.putExtra("postId",itemData[9]) ;
                // Indices 10 and 11 are only passed on while logged in, matching the adapter,
                // which only reads them in that case.
                if (GlobalValues.bHasLogined){
                    intent.putExtra("bIsPraised",itemData[10]) ;
                    intent.putExtra("bIsFaved",itemData[11]) ;
                }
                // The request code lets onActivityResult recognise the return from this detail
                // screen.
                startActivityForResult(intent, GlobalValues.USER_POST_OPER)
            }

        })
    }
    private fun getCurTime():String{
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        val date =SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        return date.format(calendar.getTime())
    }

        /**
         * Starts with a new empty list, so rows from any earlier load are dropped before the new
         * response appends. lastId 0 is always sent, and each value is URL-encoded as UTF-8 into a
         * form body.
         */
        private fun initData(){
        list = ArrayList()

            // Only the synchronous building and sending of the request falls inside this try; the
            // response lambda runs later, outside it.
            try {
                Fuel.post(GlobalValues.URL_PATH)
                        .body("operationCode=GetDashboardListItem&userId=" +
                                URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" +
                                URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&tabId=" +
                                URLEncoder.encode(curTabType.toString(),"UTF-8") + "&lastId=" +
                                URLEncoder.encode("0","UTF-8"))
                        .response { request, response, result ->
                            val ctx = context ?: return@response

                            // Any non-200 status is reported through GlobalValues.showResponseMsg,
                            // and the list view is left unchanged.
                            if (response.statusCode != 200) {
                                GlobalValues.showResponseMsg(response,ctx)
                            } else {
                                val str = String(response.data,Charsets.UTF_8)
                                val obj = JSONObject(str)
                                // getString throws if retVal is absent. Only "1" counts as
                                // success, and every other value goes to the error branch.
                                val retVal = obj.getString("retVal")

                                when (retVal) {
                                    "1" -> {
                                        // resultMsg holds a JSON array as a string. fastjson
                                        // parses it, then each element is re-serialised and read
                                        // with org.json, whose getString throws on any missing
                                        // key.
                                        val jsonArray = JSON.parseArray(obj.getString("resultMsg"))
                                        if (jsonArray.size > 0) {
                                            for (index in 0 until jsonArray.size) {
                                                val element  = jsonArray[index].toString()
                                                val jsonOjb = JSONObject(element)
                                                list!!.add(jsonOjb.getString("userName") + "\u0001" +
                                                        jsonOjb.getString("userIcon") + "\u0001" +
                                                        jsonOjb.getString("createPostTime") + "\u0001" +
                                                        jsonOjb.getString("postTextContent") + "\u0001" +
                                                        jsonOjb.getString("postImage") + "\u0001" +
                                                        jsonOjb.getString("visitCount") + "\u0001" +
                                                        jsonOjb.getString("commentCount") + "\u0001" +
                                                        jsonOjb.getString("praiseCount") + "\u0001" +
                                                        jsonOjb.getString("favCount") + "\u0001" +
                                                        jsonOjb.getString("postId") + "\u0001" +
                                                        jsonOjb.getString("bIsPraised") + "\u0001" +
                                                        jsonOjb.getString("bIsFaved"))
                                            }
                                        }
                                        // Runs even when the array is empty, which binds an
                                        // adapter with zero rows.
                                        this@FlowerAndPlantFragment.initView()
                                    }
                                    else -> {
                                        // The error text is read again from the raw body using
                                        // Fuel's Json wrapper.
                                        val errMsg = Json(str).obj().getString("errMsg")
                                        // The method name of stack frame 2 on the callback's
                                        // thread is prefixed to errMsg for handleErrMsg.
                                        val thisMethodName = Thread.currentThread().stackTrace[2].methodName
                                        GlobalValues.handleErrMsg(retVal, thisMethodName + ":"+ errMsg,ctx)
                                    }
                                }
                            }
                        }

            } catch (e: Exception) {
                e.message
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for results from the detail screen that report RESULT_OK.
        if(requestCode == GlobalValues.USER_POST_OPER && resultCode == Activity.RESULT_OK) {

                initData();
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id){
        }
    }

    private fun search(){
        Toast.makeText(getActivity(), "invoke the search function", Toast.LENGTH_SHORT).show()
    }

    /**
     * Binds packed post strings to item_dashboard rows. The list must not be null by the time
     * getItemCount or onBindViewHolder runs.
     */
    class KotlinRecycleAdapter(private val context: Context, private val list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        private var itemClickListener: IKotlinItemClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_dashboard, parent, false)

            return MyHolder(itemView)
        }

        override fun getItemCount(): Int {
            return list!!.size
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            // For example, content of 20 characters at position 2 is shown as "主题3-" plus its
            // first 16 characters plus "...". Content of 16 characters or fewer is shown whole.
            val itemData : List<String>  = list!![position].split("\u0001");
            holder.userName?.text = itemData[0]
            holder.createPostTime?.text = itemData[2]
            val strTitle : String =  "主题" + (position+1).toString() + "-"
            if(itemData[3].length > 16 ){
                holder.postTextContent?.text = strTitle + itemData[3].substring(0,16) + "..."
            }else{
                holder.postTextContent?.text = strTitle + itemData[3]
            }

            holder.visitCount?.text = itemData[5]
            holder.commentCount?.text = itemData[6]
            holder.praiseCount?.text = itemData[7]
            holder.favCount?.text = itemData[8]
            // The praise and favourite icons are only set while logged in; otherwise the row keeps
            // whatever image its view already had.
            if (GlobalValues.bHasLogined){
                if (itemData[10] == "1"){
                    holder.bIsPraised!!.setImageResource(R.drawable.icon_praise_full)
                }else{
                    holder.bIsPraised!!.setImageResource(R.drawable.icon_praise)
                }
                if(itemData[11] == "1") {
                    holder.bIsFaved!!.setImageResource(R.drawable.icon_fav_full)
                }
                else{
                    holder.bIsFaved!!.setImageResource(R.drawable.icon_fav)
                }
            }
            // The click handlers are re-attached on every bind and capture this bind's position. A
            // listener must have been set before any tap, because of the !! below.
            holder.itemView.findViewById<TextView>(R.id.text_title).setOnClickListener() {
                itemClickListener!!.onItemClickListener(position)
                println("----0----text_title")
            }
            holder.itemView.findViewById<ImageView>(R.id.img_title).setOnClickListener() {
                itemClickListener!!.onItemClickListener(position)
                println("----01----text_title")
            }
        }

        /**
         * initView calls this right after assigning the adapter, which is before the user can tap
         * a row.
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) // 回调监听事件
        {
            this.itemClickListener = itemClickListener
        }

        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }

        /**
         * Looks up each row view once by id. text_title and img_title double as the click targets
         * in onBindViewHolder.
         */
        class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var userName: TextView? = null
            var userIcon: ImageView? = null
            var createPostTime: TextView? = null
            var postTextContent: TextView? = null
            var postImage: ImageView? = null
            var visitCount: TextView? = null
            var commentCount: TextView? = null
            var praiseCount: TextView? = null
            var favCount: TextView? = null
            var bIsPraised: ImageView? = null
            var bIsFaved: ImageView? = null

            init {
                userName = itemView.findViewById<View>(R.id.text_user_name) as TextView?
                userIcon = itemView.findViewById<View>(R.id.img_user_head_image) as ImageView?
                createPostTime = itemView.findViewById<View>(R.id.text_display_time) as TextView?
                postTextContent = itemView.findViewById<View>(R.id.text_title) as TextView?
                postImage = itemView.findViewById<View>(R.id.img_title) as ImageView?

                visitCount = itemView.findViewById<View>(R.id.text_visit_count) as TextView?
                commentCount = itemView.findViewById<View>(R.id.text_comment_count) as TextView?
                praiseCount = itemView.findViewById<View>(R.id.text_praise_count) as TextView?
                favCount = itemView.findViewById<View>(R.id.text_fav_count) as TextView?
                bIsPraised = itemView.findViewById<View>(R.id.iv_praise) as ImageView?
                bIsFaved = itemView.findViewById<View>(R.id.iv_fav) as ImageView?
            }
        }


    }
    companion object {
        /**
         * Holds the class's simple name, "FlowerAndPlantFragment".
         */
        val TAG = FlowerAndPlantFragment::class.java.simpleName
    }
}
