package com.example.yizhihui.function.plantinfo

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.event.JumpMorePointsUIEvent
import com.example.yizhihui.event.PlantNoteShare2Event
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.SetDoQuestParam
import com.example.yizhihui.utils.RoundImageView
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tld.company.util.FileTools

import kotlinx.android.synthetic.main.activity_plant_grow_note.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import richedittext.handle.CustomHtml
import richedittext.handle.RichEditImageGetter
import richedittext.view.RichEditText

class PlantGrowNoteActivity : ToolBarActivity() {

    private val TAG = "PlantGrowNote"

    /**
     * Overwritten with each parsed note's id, so after a fetch it holds the id of the last note in
     * the response.
     */
    private var mLastPostID = "0"
    private var mPlantId = "" //哪一盆花的笔记
    private var mPlantName = ""

    /**
     * A new dialog is built on every showSelectDialog call; hideSelectDialog is only reached from
     * that dialog's buttons, so the lateinit is set by then.
     */
    private lateinit var bottomDialog: Dialog

    //web chat sdk
    lateinit var apiWx: IWXAPI
    /**
     * Comma-terminated id list built by beginToShare, e.g. "12,34,"; startShare strips the final
     * comma.
     */
    private lateinit var strId:String

    /**
     * Companion members are static, so they outlive any one activity instance and are shared with
     * the nested adapter; this is why bShowRadio is reset in onCreate.
     */
    companion object {
        /**
         * Handler of the most recently created instance; what=1 removes the note whose id is in
         * arg1, and what=2 reloads the whole list.
         */
        lateinit var mMsgHandlerGrowNote: Handler
        var bShowRadio = 0          //=1:show radio; =0:dont show radio.
        private var mRecyclerView: RecyclerView?=null
        /**
         * Cleared by initData before each fetch and handed to the adapter by reference, so
         * removals here are what the adapter displays.
         */
        private var list: ArrayList<String> = ArrayList()
        private var listLoadmore: ArrayList<String> = ArrayList()

        /**
         * Maps a row position to 1 (selected) or 0; the adapter's init zeroes one entry per row
         * each time a new adapter is built.
         */
        var mRadioMap: MutableMap<Int, Int> = HashMap()
    }

    private var mAdapter : KotlinRecycleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // views already inflated.
        setContentView(R.layout.activity_plant_grow_note)
        super.onCreate(savedInstanceState)

        registerEventBus()

        // The static flag may still be 1 from an earlier instance; without this reset, radios
        // would show before the user taps share.
        bShowRadio = 0

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        apiWx = WXAPIFactory.createWXAPI(this, GlobalValues.APPID, true)
        // The app id must be registered before startShare calls sendReq on this API object.
        apiWx.registerApp(GlobalValues.APPID)

        initViewAndEvent()

        //可下拉的区域
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayoutNote)
        // Pull-to-refresh is switched off; the list reloads only through initData.
        refreshLayout.setEnableRefresh(false)

        initData()
    }

    private fun initViewAndEvent() {

        iv_back.setOnClickListener(this)
        iv_add_note.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        tv_share.setOnClickListener(this)

        // The no-argument Handler binds to the looper of the thread running onCreate, so
        // handleMessage runs on the UI thread and may touch the adapter.
        mMsgHandlerGrowNote = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                if (msg.what == 1) {  //delete note

                    val id = msg.arg1.toString()
                    Log.i(TAG, "delete plant id = " + id)

                    updateLocalList(id)

                } else if (msg.what == 2) { //update content

                    initData()
                }
            }
        }
    }

    /**
     * Finds the first row whose id field matches and removes it. The return inside the inline
     * forEach exits the whole method, so the loop never continues with indexes that shifted after
     * removeAt. Example: list ids [5,7,9] and id "7" remove index 1; rows 1 and 2 are rebound. If
     * no id matches, nothing changes.
     */
    private fun updateLocalList(id: String) {
        (0 until list.size)
                .forEach {
                    val s = list[it].split("\u0001").toMutableList()
                    if (s[0] == id) {
                        list.removeAt(it)
                        mRecyclerView?.adapter?.notifyItemRemoved(it)
                        // Rows after the removed one move up a position, so they are rebound; the
                        // click listeners capture their position.
                        mRecyclerView?.adapter?.notifyItemRangeChanged(it, list.size -it)
                        return
                    }
                }
    }

    /**
     * Runs on create and on each what=2 reload; it re-reads the extras and clears the list first,
     * otherwise reloaded notes would be appended to the old ones.
     */
    private fun initData() {

        val value = intent.getStringExtra("plant_id")
        if (value != null) {
            mPlantId = value
        }

        val nValue = intent.getStringExtra("plant_name")
        if (nValue != null) {
            mPlantName = nValue

            val str = nValue + "笔记"
            tv_note_name.text = str
        }

        list.clear()

        // A lastId of "0" asks for the list from the start.
        getGrowNoteList("0")
    }

    /**
     * POSTs a form-encoded request with each value URL-encoded. When retVal is "1", it parses
     * resultMsg as a JSON array and appends one flattened string per note to list. It then
     * rebuilds the adapter even if the array is empty, so the screen always reflects the latest
     * response.
     */
    private fun getGrowNoteList(lastId : String) {

        try {

            Fuel.post(GlobalValues.URL_PATH)
                .body("operationCode=GetPlantDiaryList&" +
                        "userId=" + java.net.URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&" +
                        "userToken=" + java.net.URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&" +
                        "noteId=" + java.net.URLEncoder.encode(mPlantId, "UTF-8")  + "&" +
                        "keyWord=" + java.net.URLEncoder.encode("", "UTF-8") + "&" +
                        "lastId=" + java.net.URLEncoder.encode(lastId, "UTF-8") )
                .response { _, response, _ ->

                    if (response.statusCode != 200) {

                        // For a non-200 response, the response is shown to the user and nothing is
                        // parsed.
                        GlobalValues.showResponseMsg(response, this)

                        return@response
                    }

                    // The body is parsed twice: once as org.json for resultMsg, and once through
                    // Fuel's Json for retVal and errMsg.
                    val resultJson = JSONObject(String(response.data))

                    val retVal = Json(String(response.data)).obj().getString("retVal")

                    when (retVal) {
                        "1" -> {

                            if (resultJson != null) {
                                val strJson = resultJson.getString("resultMsg")
                                val planets = JSON.parseArray(strJson)
                                if (planets.size > 0) {

                                    for (i in 0 until planets.size) {

                                        val itemStr = planets[i].toString()
                                        val jsonObject = JSONObject(itemStr)

                                        val id = jsonObject.getString("id")
                                        mLastPostID =  id

                                        val content = jsonObject.getString("content")
                                        val htmlString = GlobalValues.unicode2String(content)

                                        // Field order fixes the indexes the adapter reads: 0 id, 1
                                        // text, 2 picture URL, 3 year, 4 month, 5 day, 6 time, 7
                                        // weekday. Example: id 12 on 2020-3-8 gives
                                        // "12␁text␁url␁2020␁3␁8␁time␁weekday".
                                        val str = id + "\u0001" +
                                                GlobalValues.htmlToString3(htmlString) + "\u0001" +
                                                jsonObject.getString("firstPictureUrl") + "\u0001" +
                                                jsonObject.getString("year") + "\u0001" +
                                                jsonObject.getString("month") + "\u0001" +
                                                jsonObject.getString("day") + "\u0001" +
                                                jsonObject.getString("time") + "\u0001" +
                                                jsonObject.getString("weekDay")

                                        list.add(str)
                                    }
                                }

                                // Builds a new adapter, which also zeroes mRadioMap for every row
                                // just loaded.
                                initView()
                            }
                        }
                        else -> {
                            // For any other retVal, the server's errMsg is handed to handleErrMsg
                            // together with a method name taken from the current stack.
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                        }
                    }
                }
        } catch (e: Exception) {

            Log.e("getGrowNoteList", "error msg : " + e.message)
        }
    }


    /**
     * Shared dispatcher for the toolbar buttons and the bottom dialog's buttons, because
     * showSelectDialog registers this activity as their listener.
     */
    override fun onClick(v: View) {
        super.onClick(v)

        when(v.id) {

            R.id.iv_back -> finish()
            R.id.iv_add_note -> addGrowNote()

            R.id.tv_share -> {
                beginToShare()
            }

            R.id.iv_share -> {
                readyShare()
            }

            R.id.iv_forward_add_fav -> {  //fav
                addToFav()
            }

            R.id.iv_forward_wechat -> { //we chat friend
                forwardByWechat()
            }

            R.id.iv_forward_wechat_friends -> {  //we chat moments
                forwardByWechatFriends()
            }

            R.id.iv_forward_qq -> { //qq
                forwardByQQ()
            }

            else -> {

            }
        }
    }

    /**
     * Runs on the main thread when PlantNoteShare2Event is posted, and starts the points-quest
     * report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: PlantNoteShare2Event) {

        Log.i(TAG,"\n\nonReceivedEvent:---------------------\n\n")

        sendMsg2PointsTask()
    }

    /**
     * Collects the ids of every selected row into strId. Example: mRadioMap {0:1, 1:0, 2:1} over
     * ids a, b, c gives "a,c,". The dialog opens only if at least one row is selected.
     */
    private fun beginToShare() {

        strId = ""

        try {
            // Indexes run from 0 to the map's size, and each selected index is read from list; any
            // exception during this is printed and the ids gathered so far are kept.
            if (mRadioMap.size >0) {
                for (i in 0 until mRadioMap.size) {
                    val selectedItem =  mRadioMap.get(i)
                    if (selectedItem != null && selectedItem == 1) {

                        val selectedItemString = list[i]
                        val s = selectedItemString.split("\u0001").toMutableList()

                        strId += s[0] +","
                    }
                }
            }
        }catch (e:Exception) {
            e.printStackTrace()
        }

        if (strId.isEmpty()) {
            ToastShow.showToastDlg("请选择分享条目", this)
            return
        }

        showSelectDialog()
    }


    /**
     * Scene 0 sends to a WeChat chat; the dialog is dismissed right after the request is sent.
     */
    private fun forwardByWechat() {

        startShare(0)

        hideSelectDialog()
    }

    /**
     * Scene 1 posts to WeChat Moments.
     */
    private fun forwardByWechatFriends() {

        startShare(1)

        hideSelectDialog()
    }

    private fun  addToFav() {

    }

    private fun forwardByQQ() {

    }

    /**
     * When the pending quest id is "4", refreshUI reports it and closes the screen. Otherwise,
     * refreshUI2 reports quest "4" on its own and leaves gQuestId unchanged.
     */
    private fun sendMsg2PointsTask() {

        Log.i("PointsTaskActivity", "sendMsg2PointsTask: gQuestId = " + GlobalValues.gQuestId)

        if (GlobalValues.gQuestId == "4") {
            refreshUI()
        }  else {

            refreshUI2()
        }
    }

    /**
     * Reports quest "4" and shows the points toast on success, without clearing gQuestId or
     * finishing.
     */
    private fun refreshUI2() {

        val param = SetDoQuestParam()
        param.questId = "4"

        HttpRequest.httpGet(this, param, object : ResponseCallBack {

            override fun onSuccess(response: String) {
                GlobalValues.showPointsToast("4", 50)
            }

            override fun onFail(code: Int, errorMessage: String) {

                // An error code of 2 closes the screen; any other failure is shown as a toast.
                if(code == 2){
                    finish()
                } else {
                    val toast = Toast.makeText(this@PlantGrowNoteActivity, errorMessage, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })
    }

    /**
     * Reports the pending quest. On success, it clears gQuestId so the report is not repeated,
     * posts JumpMorePointsUIEvent and finishes.
     */
    private fun refreshUI() {

        val param = SetDoQuestParam()
        param.questId = GlobalValues.gQuestId

        HttpRequest.httpGet(this, param, object : ResponseCallBack {

            override fun onSuccess(response: String) {

                if(GlobalValues.gQuestId == "4") {
                    GlobalValues.showPointsToast("4", 50)
                }

                GlobalValues.gQuestId = ""
                post(JumpMorePointsUIEvent())

                finish()
            }

            override fun onFail(code: Int, errorMessage: String) {

                val toast = Toast.makeText(this@PlantGrowNoteActivity, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    /**
     * Does nothing beyond a toast if WeChat is not installed. Otherwise, it sends a web-page
     * message whose URL is URL_VALUE plus a note page built from strId.
     */
    private fun startShare(iFlag : Int) {

        if (!apiWx.isWXAppInstalled) {
            ToastShow.showToastDlg("您还未安装微信客户端！", this)
            return
        }

        val webPage = WXWebpageObject()

        // The substring call drops strId's trailing comma, so "12,34," becomes ids=12,34.
        val strWebUrl = if (strId.split(",").size > 1) {
            "plant_notes.aspx?ids=" + strId.substring(0, strId.length - 1)
        } else {
           "plant_note.aspx?id=" + strId.substring(0, strId.length - 1)
        }

        webPage.webpageUrl = GlobalValues.URL_VALUE + strWebUrl
        val msg = WXMediaMessage(webPage)
        msg.title = "宜植惠笔记分享"

        msg.description = "宜植惠是一款集智能识别花草、养花问题解答、花草知识、社交和相关资讯为一体的移动端产品。"

        val thumb = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_android_icon)
        // The app icon bitmap is converted to bytes to serve as the message thumbnail.
        msg.thumbData = FileTools.convertToBytes(thumb)

        val req = SendMessageToWX.Req()
        req.message = msg

        // 0: chat session, 1: moments
        req.scene = iFlag

        apiWx.sendReq(req)
    }

    /**
     * 底部分享弹出框
     */
    private fun showSelectDialog() {
        // The dialog is inflated from a layout with four forward buttons, each routed to onClick.
        bottomDialog = Dialog(getContext(), R.style.BottomDialog)
        val contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_forward_four_ways2, null)
        bottomDialog.setContentView(contentView)

        val ivAddFav = contentView.findViewById<ImageView>(R.id.iv_forward_add_fav)
        val ivQQ  = contentView.findViewById<ImageView>(R.id.iv_forward_qq)
        val ivWeChatFriends = contentView.findViewById<ImageView>(R.id.iv_forward_wechat_friends)
        val ivWeChat = contentView.findViewById<ImageView>(R.id.iv_forward_wechat)

        ivAddFav.setOnClickListener(this)
        ivWeChat.setOnClickListener(this)
        ivWeChatFriends.setOnClickListener(this)
        ivQQ.setOnClickListener(this)

        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // The dialog fills the screen width minus 1dp and sits 1dp above the bottom edge.
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }

    /**
     * 隐藏底部分享弹出框
     */
    private fun hideSelectDialog() {

        bottomDialog.dismiss()
    }


    /**
     * With at least one note, switches to selection mode: the share icon becomes the share text
     * button. The static flag is set before notifyDataSetChanged, so every rebound row shows its
     * radio.
     */
    private fun readyShare() {
        if(list.isEmpty()) {
            ToastShow.showToastDlg("当前笔记为空", this)
            return
        }

        iv_share.visibility = View.GONE
        tv_share.visibility = View.VISIBLE

        bShowRadio = 1

        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Opens the editor with note_type 1 for the current plant; the list is refreshed later through
     * a what=2 message.
     */
    private fun addGrowNote() {
        val intent = Intent(this, PlantGrowNoteEditActivity::class.java)
        intent.putExtra("note_type", 1)
        intent.putExtra("plant_id", mPlantId)
        startActivity(intent)
    }

    /**
     * Called after every successful fetch, and replaces the adapter and layout manager each time.
     */
    private fun initView() {
        mRecyclerView = findViewById<RecyclerView>(R.id.rv_grow_note)

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = linearLayoutManager

        mAdapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.adapter = mAdapter

        // Must be set before any row is tapped, because the adapter's click handlers call the
        // listener with !!.
        mAdapter?.setOnKotlinItemClickListener(InitViewItemClickListener())
    }

    //自定义item点击事件接口
    internal inner class InitViewItemClickListener : KotlinRecycleAdapter.IKotlinItemClickListener {
        /**
         * Intentionally empty; it exists so the adapter's non-null call succeeds.
         */
        override fun onItemClickListener(position: Int) {

        }
    }

    /**
     * Renders the flattened note strings. It reads radio visibility and selection from the
     * companion's bShowRadio and mRadioMap, and opens the detail screen when a row's text or
     * picture is tapped.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        //数据源
        private var list: List<String>?
        private var context: Context? = null

        //数据源
        private var s: MutableList<String> = ArrayList()

        //自定义点击事件监听器  如果点击的item是可以传递出来一个待定类型
        private var itemClickListener: IKotlinItemClickListener? = null

        /**
         * Marks every current row as unselected; a null list throws here.
         */
        init {

            this.context = mContext
            this.list = list

            var i = 0
            while (i < list!!.size) {
                mRadioMap[i] = 0
                i++
            }
        }


        //创建不同类型的ViewHolder  第二个参数viewType用于做判断的
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_grow_note, parent, false)
            return MyHolder(itemView)
        }

        /**
         * Reads its extras from the field s, not from dataList, so callers re-split the tapped row
         * into s just before calling.
         */
        private fun goToGrowNoteDetailActivity(position: Int, dataList: List<String>) {
            val intent = Intent(this.context, PlantGrowNoteDetailActivity::class.java);

            intent.putExtra("html_content", s[1]);
            intent.putExtra("plant_id", "");
            intent.putExtra("note_id", s[0]);
            intent.putExtra("year", s[3]);
            intent.putExtra("month", s[4]);
            intent.putExtra("day", s[5]);
            intent.putExtra("time", s[6]);
            intent.putExtra("weekday", s[7]);

            context?.startActivity(intent);
        }

        /**
         * Throws if the list passed to the constructor was null.
         */
        override fun getItemCount(): Int {
            return list?.size!!
        }

        //viewHolder
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var day: TextView
            var week: TextView
            var time: TextView
            var content: TextView
            var firstImage: ImageView
            var lineRadio:LinearLayout
            var radio:RadioButton

            init {
                day = itemView!!.findViewById(R.id.tv_day)
                week = itemView.findViewById(R.id.tv_week)
                time = itemView.findViewById(R.id.tv_note_time)
                content = itemView.findViewById(R.id.tv_note_content)
                firstImage = itemView.findViewById(R.id.iv_note_image)
                lineRadio = itemView.findViewById(R.id.line_grow_note)
                radio = itemView.findViewById(R.id.radio_grow_note)
            }
        }

        /**
         * Splits the row into the shared field s, sets the radio and text fields, and attaches
         * click handlers that capture this position. Any exception, such as a row with fewer than
         * eight fields, is only logged and leaves the holder partly bound.
         */
        override fun onBindViewHolder(holder: KotlinRecycleAdapter.MyHolder, position: Int) {
            try {
                // s is reused across rows, so after binding it holds the last bound row, not
                // necessarily the one a user later taps.
                s = list!![position].split("\u0001").toMutableList()

                Log.i("PlantGrowNote", "onBindViewHolder: PlantGrowNoteActivity().bShowRadio = " + bShowRadio);

                if (bShowRadio == 1) {
                    holder.lineRadio.visibility = View.VISIBLE
                } else {
                    holder.lineRadio.visibility = View.GONE
                }
                // A missing map entry compares unequal to 1, so the radio shows unchecked.
                holder.radio.isChecked = mRadioMap[position] == 1

                holder.day!!.text = s[5]
                holder.week!!.text = GlobalValues.str2cn(s[7])
                // The time view shows year.month, e.g. 2020.3; the day goes into its own view.
                holder.time!!.text = s[3] + "." + s[4];

                var content = ""

                if (!TextUtils.isEmpty(s[1])) {
                    content = CustomHtml
                            .fromHtml(s[1], 0, RichEditImageGetter(context, holder.content), null)
                            .toString().replace("\uFFFC", "")

                    //调用.trim()只能去掉字符串首尾中的空格，对于字符串中间的空格trim并不能去掉
                    content = content.trim();

                    // Text that is empty after trimming gets the same placeholder as a note with
                    // no HTML at all.
                    if (content.length > 0) {

                        // Shortened to 50 characters by showFixedText.
                        content = GlobalValues.showFixedText(content, 50)

                        holder.content!!.text = content
                    } else {

                        holder.content!!.text = "笔记内容"
                    }


                }else{

                    holder.content!!.text = "笔记内容"
                }

                // The content view is a RichEditText; making it non-focusable keeps a tap from
                // going to focus, so the tap reaches the click listener below.
                holder.content!!.clearFocus()
                holder.content!!.isFocusableInTouchMode = false
                holder.content!!.isFocusable = false

                // A picture is loaded only when the note has a first-picture URL.
                if(s[2].isNotEmpty()) {
                    Glide.with(context!!).load(s[2]).into(holder.firstImage!!)
                }

                holder.itemView.findViewById<RichEditText>(R.id.tv_note_content).setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                        // Re-splitting is needed because s may belong to another row by now.
                        s = list!![position].split("\u0001").toMutableList()
                        goToGrowNoteDetailActivity(position, s)
                    }


                })
                holder.itemView.findViewById<RoundImageView>(R.id.iv_note_image).setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split("\u0001").toMutableList()
                        goToGrowNoteDetailActivity(position, s)
                    }
                })

                // Toggles selection in the static map and updates the radio directly. A stored 0
                // becomes 1; a 1 or a missing entry becomes 0.
                holder.itemView.findViewById<RadioButton>(R.id.radio_grow_note).setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split("\u0001").toMutableList()
                        var radioVal = PlantGrowNoteActivity.mRadioMap[position]

                        Log.i("PlantGrowNote", "onBindViewHolder: radioVal = " + radioVal + ", s[" + position + "]=" + s.toString());

                        if (radioVal == null || radioVal != 0) {
                            mRadioMap[position] = 0
                            holder.itemView.findViewById<RadioButton>(R.id.radio_grow_note).isChecked = false
                        } else {
                            mRadioMap[position] = 1
                            holder.itemView.findViewById<RadioButton>(R.id.radio_grow_note).isChecked = true
                        }
                    }
                })


            } catch (e: Exception) {
                // Binding errors are only logged, so one malformed row does not stop the others
                // from binding.
                Log.e("ErrMsg", e.message)
            }
        }


        //传递数据
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }

        //set监听器
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            // Called by initView right after the adapter is built.
            this.itemClickListener = itemClickListener
        }
    }
}
