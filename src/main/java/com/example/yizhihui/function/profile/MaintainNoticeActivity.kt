package com.example.yizhihui.function.profile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.event.RefreshMessageEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_maintain_notice.*

import org.json.JSONObject

class MaintainNoticeActivity : ToolBarActivity() {
    private val TAG = "MaintainNotice"
    private lateinit var dlgWait: Dialog
    private lateinit var cv: View
    private var mAdapter: KotlinRecycleAdapter? = null
    private var mIsPullUpLoadMore = false       // 是否正在上拉加载更多
    private var mLastPostID: String = "0"
    private var mLastIDTask: String = "0"
    private var mLastIDWarning: String = "0"

    companion object {
        lateinit var mMsgHandlerNotice: Handler
        internal var list: ArrayList<String>? = ArrayList()
        private var listLoadmore: ArrayList<String>? = ArrayList()
        private var mRecyclerView: RecyclerView? = null
        var mUnreadTaskCount = "0"
        var mUnreadWarningCount = "0"

        var mCurType = 1       // 1=养护任务，2=养护预警（默认是养护任务）
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_maintain_notice)
        super.onCreate(savedInstanceState)
        initViewAndEvent()

        refreshLayoutFocus.setEnableRefresh(false)      //是否启用下拉刷新功能
        refreshLayoutFocus.setRefreshFooter(ClassicsFooter(this))    //设置Footer为 经典样式
        refreshLayoutFocus.setOnLoadMoreListener {
            listLoadmore?.clear()
            mIsPullUpLoadMore = true
            mLastPostID = if (mCurType == 1) mLastIDTask else mLastIDWarning
            getMaintainNoticeList(mLastPostID, mCurType)
        }

        initData()
    }

    private fun initViewAndEvent() {
        iv_back.setOnClickListener(this)
        iv_is_read.setOnClickListener(this)
        line_task.setOnClickListener(this)
        line_warning.setOnClickListener(this)

        mMsgHandlerNotice = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                when (msg.what){
                    1->{
                        updateUnreadItemCount(msg)
                    }
                }
            }
        }
    }

    private fun updateUnreadItemCount(msg: Message) {
        setUnreadInfoCount(msg.arg1.toString(),msg.arg2.toString())
    }

    private fun initData() {
        if (mCurType == 1){
            taskNotice()
        }else{
            warningNotice()
        }
    }

    private fun getMaintainNoticeList(lastId: String, type: Int) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetMaintainNotice&" +
                            "userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&" +
                            "userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&" +
                            "lastId=" + URLEncoder.encode(lastId, "UTF-8") + "&" +
                            "type=" + URLEncoder.encode(type.toString(), "UTF-8"))
                    .response { req, rsp, err ->
                        if (rsp.statusCode != 200 ) {
                            if (mIsPullUpLoadMore) {
                                mIsPullUpLoadMore = false
                                refreshLayoutFocus.finishLoadMore(false)
                            }
                        }
                        if (rsp.statusCode != 200) {
                            GlobalValues.showResponseMsg(rsp,this@MaintainNoticeActivity)
                        } else {
                            val retVal = Json(String(rsp.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    val jObject = Json(String(rsp.data)).obj().getString("resultMsg")
                                    val res = Json(jObject).obj()
                                    //养护任务、养护预警对应的未读条数
                                    mUnreadTaskCount = res.getString("unreadTaskCount")
                                    mUnreadWarningCount = res.getString("unreadWarningCount")

                                    setUnreadInfoCount(mUnreadTaskCount, mUnreadWarningCount)

                                    val notice: JSONArray = JSON.parseArray(res.getString("notice"))
                                    if (notice.size > 0) {
                                        for (i in 0 until notice!!.size) {
                                            // 遍历有几条消息
                                            val temp2: String = notice!!.get(i).toString()
                                            val temp3 = JSONObject(temp2)

                                            mLastPostID = temp3.getString("id")
                                            var strData: String = mLastPostID + '\u0001' + temp3.getString("time") + '\u0001' + temp3.getString("isRead") + '\u0001' + temp3.getString("content")

                                            if (mIsPullUpLoadMore) {
                                                listLoadmore!!.add(strData)
                                            } else {
                                                list!!.add(strData)
                                            }
                                        }
                                    }
                                    if (mCurType == 1){
                                        mLastIDTask = mLastPostID
                                    }else{
                                        mLastIDWarning = mLastPostID
                                    }
                                    initView()
                                }
                                else -> {
                                    val errMsg = Json(String(rsp.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@MaintainNoticeActivity)
                                }
                            }
                        }
                    }
        } catch (ex: Exception) {
            ex.message
            Log.e("getMaintainNoticeList", "error msg : " + ex.message)
        }
    }

    fun setUnreadInfoCount(taskCount: String, warningCount: String) {
        if (taskCount.isEmpty()){
            tv_not_read_task.text = "0"
        }else{
            if (Integer.parseInt(taskCount) == 0){
                tv_not_read_task.visibility = View.INVISIBLE
            }else if(Integer.parseInt(taskCount)<= 99){
                tv_not_read_task.text = taskCount
                tv_not_read_task.visibility = View.VISIBLE
            }else{
                tv_not_read_task.text = "99+"
            }
        }

        if (warningCount.isEmpty()){
            tv_not_read_warning.text = "0"
        }else{
            if (Integer.parseInt(warningCount) == 0){
                tv_not_read_warning.visibility = View.INVISIBLE
            }else if(Integer.parseInt(warningCount)<= 99){
                tv_not_read_warning.text = warningCount
                tv_not_read_warning.visibility = View.VISIBLE
            }else{
                tv_not_read_warning.text = "99+"
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_is_read -> {
                hasRead()
            }
            R.id.line_task -> {
                taskNotice()
            }
            R.id.line_warning -> {
                warningNotice()
            }
            R.id.tv_has_read_all -> {
                hideSelectDialog()
                hasReadAllNoitce()
            }
            R.id.tv_delete_all -> {
                hideSelectDialog()
                deleteAllNotice()
            }
            R.id.tv_close_dlg -> {
                hideSelectDialog()
            }
        }
        super.onClick(v)
    }

    private fun taskNotice() {
        tv_task.setTextColor(resources.getColor(R.color.huaJiang))
        tv_warning.setTextColor(resources.getColor(R.color.black))
        line_underline_task.visibility = View.VISIBLE
        line_underline_warning.visibility = View.INVISIBLE

        mCurType = 1

        list?.clear()
        getMaintainNoticeList("0", mCurType)
    }

    private fun warningNotice() {
        tv_task.setTextColor(resources.getColor(R.color.black))
        tv_warning.setTextColor(resources.getColor(R.color.huaJiang))
        line_underline_task.visibility = View.INVISIBLE
        line_underline_warning.visibility = View.VISIBLE

        mCurType = 2

        list?.clear()
        getMaintainNoticeList("0", mCurType)
    }

    private fun showSelectDialog() {
        dlgWait = Dialog(context, R.style.BottomDialog)
        cv = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_notice_oper, null)
        dlgWait.setContentView(cv)

        var tvTitle = cv.findViewById<View>(R.id.tv_title) as TextView
        var tvHasReadAll = cv.findViewById<View>(R.id.tv_has_read_all) as TextView
        var tvDeleteAll = cv.findViewById<View>(R.id.tv_delete_all) as TextView
        var tvCloseDlg = cv.findViewById<View>(R.id.tv_close_dlg) as TextView

        tvHasReadAll.setOnClickListener(this)
        tvDeleteAll.setOnClickListener(this)
        tvCloseDlg.setOnClickListener(this)

        tvTitle.text = if (mCurType == 1) "养护任务" else "养护预警"


        //调整弹窗宽度和显示位置
        val params = cv.layoutParams as ViewGroup.MarginLayoutParams
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        params.bottomMargin = ConvertUtils.dp2px(1f)
        cv.layoutParams = params

        dlgWait.setCanceledOnTouchOutside(false)
        dlgWait.window.setGravity(Gravity.BOTTOM)
        dlgWait.show()
    }

    private fun hideSelectDialog() {
        dlgWait.dismiss()
    }

    private fun hasRead() {
        if (list!!.isEmpty()) {
            ToastShow.showToastDlg("暂无养护消息", this@MaintainNoticeActivity.context)
        } else {
            showSelectDialog()
        }
    }

    private fun hasReadAllNoitce() {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=ReadAllMaintainNotice&" +
                            "userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&" +
                            "userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&" +
                            "type=" + URLEncoder.encode(mCurType.toString(), "UTF-8"))
                    .response { req, rsp, err ->
                        if (rsp.statusCode !== 200) {
                            GlobalValues.showResponseMsg(rsp,context!!)
                        } else {
                            val retVal = Json(String(rsp.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    initData()
                                }
                                else -> {
                                    val errMsg = Json(String(rsp.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, context!!)

                                }
                            }
                        }
                    }
        } catch (ex: Exception) {
            ex.message
        }
    }

    private fun deleteAllNotice() {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=DeleteAllMaintainNotice&" +
                            "userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&" +
                            "userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&" +
                            "type=" + URLEncoder.encode(mCurType.toString(), "UTF-8"))
                    .response { req, rsp, err ->
                        if (rsp.statusCode != 200) {
                            GlobalValues.showResponseMsg(rsp,context!!)
                        } else {
                            val jObject = Json(String(rsp.data)).obj()
                            val retVal = jObject.getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    initData()
                                }
                                else -> {
                                    val errMsg = jObject.getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, context!!)
                                }
                            }
                        }
                    }
        } catch (ex: Exception) {
            ex.message
        }
    }

    fun readANotice (holder: KotlinRecycleAdapter.MyHolder, position: Int, listdata: ArrayList<String>) {
        var s: MutableList<String> = listdata.get(position).split("\u0001") as MutableList<String>
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=ReadAMaintainNotice&" +
                            "userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&" +
                            "userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&" +
                            "id=" + URLEncoder.encode(s.get(0), "UTF-8"))
                    .response { req, rsp, err ->
                        if (rsp.statusCode !== 200) {
                            GlobalValues.showResponseMsg(rsp,activity!!)
                        } else {
                            val jObject = Json(String(rsp.data)).obj()
                            val retVal = jObject.getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    s.set(2,"1")
                                    var strValue = ""
                                    val iterator = s!!.iterator()
                                    while (iterator.hasNext ()){
                                        strValue += iterator.next()+"\u0001"
                                    }
                                    listdata!!.set(position, strValue)
                                    holder.itemView.findViewById<LinearLayout>(R.id.line_content).visibility = View.VISIBLE
                                    holder.itemView.findViewById<ImageView>(R.id.iv_read_flag).setImageResource(R.drawable.ic_notice_gray2)
                                    holder.itemView.findViewById<ImageView>(R.id.iv_expand_or_not).setImageResource(R.drawable.ic_notice_open2)

                                    //未读消息条数-1
                                    if (mCurType == 1) {
                                        mUnreadTaskCount = (mUnreadTaskCount.toInt() - 1).toString()
                                    }else{
                                        mUnreadWarningCount = (mUnreadWarningCount.toInt() - 1).toString()
                                    }
                                    //通知Handler刷新未读数量
                                    var msgNoticeFrag = Message().apply {
                                        what = 1
                                        arg1 = mUnreadTaskCount.toInt()
                                        arg2 = mUnreadWarningCount.toInt()
                                    }
                                    mMsgHandlerNotice.sendMessage(msgNoticeFrag)
                                }
                                else -> {
                                    val errMsg = jObject.getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, activity!!)
                                }
                            }
                        }
                    }
        } catch (ex: Exception) {
            ex.message
            Log.e("", "error msg: " + ex.message)
        }
    }

    private fun noticeFlowerGallerFrag() {
        var event: RefreshMessageEvent = RefreshMessageEvent()
        post(event)
    }

    fun deleteANotice(type: String, noticeId: String, position: Int) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=DeleteOneMaintainNotice&" +
                            "userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&" +
                            "userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&" +
                            "type=" + URLEncoder.encode(type , "UTF-8") + "&" +
                            "id=" + URLEncoder.encode(noticeId, "UTF-8"))
                    .response { req, rsp, err ->
                        if (rsp.statusCode != 200) {
                            GlobalValues.showResponseMsg(rsp,this@MaintainNoticeActivity)
                        } else {
                            val jObject = Json(String(rsp.data)).obj()
                            val retVal = jObject.getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    list?.removeAt(position)
                                    mRecyclerView?.adapter?.notifyItemRemoved(position)
                                    mRecyclerView?.adapter?.notifyItemRangeChanged(position, list?.size!!-position)
                                    //未读消息条数-1
                                    if (mCurType == 1) {
                                        mUnreadTaskCount = (mUnreadTaskCount.toInt() - 1).toString()
                                    }else{
                                        mUnreadWarningCount = (mUnreadWarningCount.toInt() - 1).toString()
                                    }
                                    setUnreadInfoCount(mUnreadTaskCount, mUnreadWarningCount)
                                    noticeFlowerGallerFrag()
                                }
                                else -> {
                                    val errMsg = jObject.getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@MaintainNoticeActivity)
                                }
                            }
                        }
                    }
        } catch (ex: Exception) {
            ex.message
        }
    }


    private fun initView() {
        // 判断是否执行上拉加载的部分
        if (mIsPullUpLoadMore) {
            refreshLayoutFocus.finishLoadMore()
            mIsPullUpLoadMore = false
            list?.addAll(listLoadmore!!)// 如果列表有数据，就按现在的数据做追加
            mRecyclerView?.getAdapter()?.notifyDataSetChanged()
        } else {
            mRecyclerView = findViewById(R.id.rv_notice)
            val mLinearLayoutManager = LinearLayoutManager(this)
            mLinearLayoutManager?.orientation = LinearLayoutManager.VERTICAL
            mRecyclerView?.layoutManager = mLinearLayoutManager
            mAdapter = KotlinRecycleAdapter(this, list)
            mRecyclerView?.adapter = mAdapter


            mAdapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
                override fun onItemClickListener(position: Int) {
                }
            })
            mAdapter?.setOnKotlinItemLongClickListener(MaintainNoticeItemLongClickListener(this))

        }
    }

    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var s: MutableList<String> = ArrayList()
        private var context: Context = mContext
        private var list: List<String>? = list
        private var itemClickListener: IKotlinItemClickListener? = null
        private var itemLongClickListener: IKotlinItemLongClickListener? = null


        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            // 创建ViewHolder类
            var readflag: ImageView = itemView!!.findViewById(R.id.iv_read_flag)
            var expandOrNot: ImageView = itemView!!.findViewById(R.id.iv_expand_or_not)
            var noticeTime: TextView = itemView!!.findViewById(R.id.tv_notice_time)
            var noticeContent: TextView = itemView!!.findViewById(R.id.tv_notice_content)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_notice_parent, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            return list?.size!!
        }


        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                s = list!!.get(position).split("\u0001") as MutableList<String>

                holder.noticeTime.text = s.get(1)
                holder.noticeContent.text = s.get(3)


                if (s.get(2) == "1"){
                    holder.itemView.findViewById<ImageView>(R.id.iv_read_flag).setImageResource(R.drawable.ic_notice_gray2)
                }else{
                    holder.itemView.findViewById<ImageView>(R.id.iv_read_flag).setImageResource(R.drawable.ic_notice_green2)
                }
                holder.itemView.findViewById<LinearLayout>(R.id.line_content).visibility = View.GONE

                // 内容是否处于折叠状态
                var bTemp = true

                // 点击item的监听
                holder.itemView.findViewById<LinearLayout>(R.id.btn_notice).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    s = list!!.get(position).split("\u0001") as MutableList<String>

                    if (s.get(2) == "2"){
                        Log.i("myTest1", "onBindViewHolder: bTemp="+bTemp)
                        (context as MaintainNoticeActivity).readANotice(holder, position, list!! as ArrayList<String>)
                    }else{
                        Log.i("myTest2", "onBindViewHolder: bTemp="+bTemp)
                        if (bTemp == true) {
                            holder.itemView.findViewById<LinearLayout>(R.id.line_content).visibility = View.VISIBLE
                            bTemp = false
                            holder.itemView.findViewById<ImageView>(R.id.iv_expand_or_not).setImageResource(R.drawable.ic_notice_open2)
                        }else{
                            holder.itemView.findViewById<LinearLayout>(R.id.line_content).visibility = View.GONE
                            bTemp = true
                            holder.itemView.findViewById<ImageView>(R.id.iv_expand_or_not).setImageResource(R.drawable.ic_notice_close2)
                        }
                        holder.itemView.findViewById<ImageView>(R.id.iv_read_flag).setImageResource(R.drawable.ic_notice_gray2)
                    }

                }

                holder.itemView.findViewById<LinearLayout>(R.id.btn_notice).setOnLongClickListener{
                    itemLongClickListener!!.onItemLongClickListener(holder, position)
                }
                holder.itemView.findViewById<LinearLayout>(R.id.line_content).setOnLongClickListener{
                    itemLongClickListener!!.onItemLongClickListener(holder, position)
                }
            }catch (ex:Exception){
                Log.e("ErrMsg", ex.message)
            }
        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }
        fun setOnKotlinItemLongClickListener(itemLongClickListener: IKotlinItemLongClickListener) {
            this.itemLongClickListener = itemLongClickListener
        }

        interface IKotlinItemClickListener {
            // 创建按照item的点击事件接口
            fun onItemClickListener(position: Int)
        }
        interface IKotlinItemLongClickListener {
            // 创建按照item的长按点击事件接口
            fun onItemLongClickListener(holder: RecyclerView.ViewHolder, position: Int):Boolean
        }
    }
}
