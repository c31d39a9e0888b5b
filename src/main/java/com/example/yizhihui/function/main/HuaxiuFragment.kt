package com.example.yizhihui.function.main

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseFragment
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.huatan.PostDetail
import com.example.yizhihui.function.huatan.PostHuaxiuOrHuawen
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.example.yizhihui.function.profile.ProfileFansDetailActivity
import com.example.yizhihui.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.fragment_huaxiu.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.textColor
import org.jetbrains.anko.yesButton
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Fragment for one tab's feed. Record layout in list: 0 user name, 1 icon, 2 post time, 3 text, 4
 * image list, 5 visit count, 6 comment count, 7 praise count, 8 favourite count, 9 post ID, 10
 * praised flag, 11 favourited flag, 12 focused flag, 13 author ID.
 */
class HuaxiuFragment : BaseFragment() {
    /**
     * Set by the refresh listener and cleared by initView or by the failure branches, so the
     * response handler knows to call finishRefresh.
     */
    private var mIsPullDownRefresh = false
    /**
     * When true, parsed rows go to listLoadmore instead of list, and initView appends them instead
     * of rebuilding the adapter.
     */
    private var mIsPullUpLoadMore = false
    /**
     * Sent as tabId on every list request and passed as post_type to the compose screen.
     */
    private val curTabType = GlobalValues.FORUM_TYPE_HUAXIU
    /**
     * Paging cursor: overwritten with the postId of each parsed row, so after a page it holds the
     * last element's ID, and load-more sends it as lastId.
     */
    private var mLastPostID:String = "0"
    /**
     * Assigned only in showSelectDialog; hideSelectDialog throws
     * UninitializedPropertyAccessException if it runs first.
     */
    private lateinit var bottomDialog: Dialog

    companion object {

        /**
         * Created in initViewAndEvent on the main thread; what == 1 reloads the whole list, what
         * == 2 patches one row from the message Bundle.
         */
        lateinit var mHuaxiuMsgHandler : Handler

        /**
         * Kept in the companion so the handler, network callbacks and adapter code can notify it;
         * it is null until initView runs for a first page.
         */
        private var mRecyclerView: RecyclerView? = null
        val TAG: String = HuaxiuFragment::class.java.simpleName

        /**
         * Holds the flattened records; the adapter receives this same ArrayList object, so clear,
         * add and remove here are what the adapter reads after a notify call.
         */
        private var list : ArrayList<String>? = ArrayList()
        /**
         * Staging area for a load-more page; cleared by the load-more listener before each request
         * and copied into list by initView.
         */
        private var listLoadmore: ArrayList<String>? = ArrayList()
        /**
         * Factory returning a fresh fragment with no arguments.
         */
        fun newInstance() : HuaxiuFragment
        {
            return HuaxiuFragment()
        }

    }

    /**
     * Inflates fragment_huaxiu, whose refreshLayoutHuaxiu is reached through the synthetic import.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_huaxiu, container, false)
    }

    /**
     * Runs initViewAndEvent before initData so the handler and refresh listeners exist before the
     * first fetch callback touches refreshLayoutHuaxiu.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Sets up the handler and the refresh listeners.
        initViewAndEvent()
        // Starts the first-page fetch.
        initData()
    }

    /**
     * Wires the message handler and the SmartRefresh header and footer; it has no network work of
     * its own.
     */
    private fun initViewAndEvent()
    {
        // The Handler binds to the looper of the thread creating it, here the main thread during
        // onActivityCreated, so message handling may touch views.
        mHuaxiuMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                // what == 1: clear and refetch the first page.
                if (msg.what == 1){
                    Log.v("HandleMSG", TAG + " update UI(what == 1)")
                    initData()

                }
                else if (msg.what == 2)
                {
                    // what == 2: update counters and flags of the row named by post_position.
                    Log.v("HandleMSG", TAG + " update UI(what == 2)")
                    // Reads counts and flags from msg.data.
                    refreshDataOfAItem(msg)
                }

            }

        }
        // ClassicsHeader draws the pull-down indicator; its gesture fires the listener below.
        refreshLayoutHuaxiu.setRefreshHeader(ClassicsHeader(getActivity()))
        // Pull-down sets the flag first so the later response calls finishRefresh; initData then
        // clears the list and asks for lastId "0".
        refreshLayoutHuaxiu.setOnRefreshListener {
            mIsPullDownRefresh = true

            initData()
        }
        // ClassicsFooter draws the pull-up indicator.
        refreshLayoutHuaxiu.setRefreshFooter(ClassicsFooter(getActivity()))
        // Pull-up empties the staging list, marks load-more mode and requests the page after
        // mLastPostID.
        refreshLayoutHuaxiu.setOnLoadMoreListener {
            listLoadmore?.clear()
            mIsPullUpLoadMore = true
            this.getHuaxiuList(mLastPostID)
        }
    }

    /**
     * Rewrites fields 5, 6, 7, 10 and 12 of one record from a Bundle and redraws only that row.
     * Example: post_position 2 with praise_count "8" and user_is_praise true sets field 7 to "8"
     * and field 10 to "1" in list[2].
     */
    private fun refreshDataOfAItem(msg: Message) {
        // A message without data changes nothing.
        if (msg?.data == null) {
            return
        }
        //先获得数据总的参数
        val forwardCount = msg!!.data.getString("forward_count")
        val commentCount = msg!!.data.getString("comment_count")
        val praiseCount = msg!!.data.getString("praise_count")
        // Missing position defaults to 0, so a Bundle without post_position patches the first row.
        val position = msg!!.data.getInt("post_position", 0)
        val isFocus = msg!!.data.getBoolean("user_is_focus", false)
        val isPraised = msg!!.data.getBoolean("user_is_praise", false)

        // Splitting a fourteen-field record gives fourteen strings; indexes below assume that
        // layout.
        val dataList = list!![position].split("\u0001") as MutableList<String>
        dataList.set(5, forwardCount!!)
        dataList.set(6, commentCount!!)
        dataList.set(7, praiseCount!!)

        // Booleans are stored as "1"/"0" because binding compares field 10 with "1".
        dataList.set(10, if(isPraised) "1" else "0")
        dataList.set(12, if(isFocus) "1" else "0")

        var listString = ""
        for (i in dataList!!)
        {
            listString += i+"\u0001"
        }

        // Writes the patched record back into the shared list before notifying.
        list!!.set(position, listString)
        //刷新数据。。。
        mRecyclerView?.adapter?.notifyItemChanged(position)
    }

    /**
     * Drops every row, notifies so the RecyclerView shows nothing stale, then requests the first
     * page with lastId "0".
     */
    private fun initData() {

        if (list != null) {
            list!!.clear()
            mRecyclerView?.adapter?.notifyDataSetChanged()
        }

        // Passing "0" asks for the first page; mLastPostID is left as is and overwritten when rows
        // arrive.
        this.getHuaxiuList("0")

    }

    /**
     * Posts a form-encoded GetDashboardListItem request and, in the asynchronous response, turns
     * each returned object into a flattened record. Rows go to list or listLoadmore by mode, and
     * initView is called after any successful parse, including an empty array.
     */
    private fun getHuaxiuList(lastId : String)
    {
            // The try covers building and enqueuing the request; the response lambda runs later.
            try {
                // Every value is URL-encoded as UTF-8 so login ID, token, tab and cursor survive
                // the form body.
                Fuel.post(GlobalValues.URL_PATH, null)
                    .body(
                        "operationCode=" + "GetDashboardListItem" + "&userId=" + URLEncoder.encode(
                            GlobalValues.userLoginId,
                            "UTF-8"
                        ) + "&userToken=" + URLEncoder.encode(
                            GlobalValues.userLoginToken,
                            "UTF-8"
                        ) + "&tabId=" + URLEncoder.encode(
                            curTabType.toString(),
                            "UTF-8"
                        ) + "&lastId=" + URLEncoder.encode(lastId.toString(), "UTF-8")
                    )
                    .response { request, response, result ->
                        if (view == null || context == null) return@response
                        // Any HTTP status other than 200 stops both indicators with a failure
                        // state and shows the response message; flags are reset so initView does
                        // not finish them again.
                        if (response.statusCode != 200) {

                            if (mIsPullDownRefresh || mIsPullUpLoadMore) {
                                mIsPullDownRefresh = false
                                mIsPullUpLoadMore = false
                                refreshLayoutHuaxiu.finishLoadMore(false)
                                refreshLayoutHuaxiu.finishRefresh(false)
                            }

                            // activity!! throws if the fragment has detached after the view check.
                            GlobalValues.showResponseMsg(response, activity!!)
                        } else {
                            // retVal is read as a string; only "1" counts as success.
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {

                                "1" -> {
                                    // The body is parsed again with org.json to reach resultMsg,
                                    // which holds a JSON array in string form.
                                    val responseJson = JSONObject(String(response.data))
                                    val resultString = responseJson.getString("resultMsg")
                                    // fastjson parses that array; each element is later turned
                                    // back into text and parsed by org.json so getString can be
                                    // used.
                                    val huaxiuListData = JSON.parseArray(resultString)
                                    var huaxiuObject: JSONObject
                                    var userName: String
                                    var userIcon: String
                                    var createPostTimeStamp: String
                                    var postContent: String
                                    var postContentReplacePre: String
                                    var postImage: String
                                    var forwardCount: String
                                    var commentCount: String
                                    var praiseCount: String
                                    var favorateCount: String
                                    var postID: String
                                    var userID: String

                                    //判断数据有效性
                                    if (huaxiuListData.size > 0){
                                        // getString throws JSONException on any missing key, so
                                        // one bad object aborts the rest of the page inside the
                                        // callback.
                                        for (i in 0 until huaxiuListData.size)
                                        {
                                            huaxiuObject =
                                                   JSONObject(huaxiuListData[i].toString())

                                            userName = huaxiuObject.getString("userName")
                                            userIcon= huaxiuObject.getString("userIcon")
                                            createPostTimeStamp=huaxiuObject.getString("createPostTime")
                                            postContent=huaxiuObject.getString("postTextContent")
                                            // Stored text is the result of htmlToString; binding
                                            // later applies unicode2String and cuts it to 50
                                            // characters.
                                            postContentReplacePre = GlobalValues.htmlToString(postContent)
                                            postImage = huaxiuObject.getString("postImage")
                                            forwardCount = huaxiuObject.getString("visitCount")
                                            commentCount = huaxiuObject.getString("commentCount")
                                            praiseCount = huaxiuObject.getString("praiseCount")
                                            favorateCount = huaxiuObject.getString("favCount")
                                            postID = huaxiuObject.getString("postId")

                                            // Each row overwrites the cursor, so after the loop it
                                            // is the last row's postId.
                                            mLastPostID = postID
                                            userID = huaxiuObject.getString("postUserId")

                                        //以"\u0001"拼接：用户名、头像、发帖时间、内容、图片、浏览数、评论数、点赞数、收藏数、帖子ID、是否点赞、是否收藏、是否关注、用户ID
                                        val listString = userName + "\u0001" + userIcon + "\u0001" + createPostTimeStamp + "\u0001" + postContentReplacePre + "\u0001" + postImage + "\u0001" + forwardCount + "\u0001" + commentCount + "\u0001" + praiseCount + "\u0001" + favorateCount + "\u0001" + postID + "\u0001" + huaxiuObject.getString("bIsPraised") + "\u0001" + huaxiuObject.getString("bIsFaved") + "\u0001" + huaxiuObject.getString("bIsFocused") + "\u0001" + userID

                                        // In load-more mode the visible list is not touched until
                                        // initView appends the staged rows.
                                        if (mIsPullUpLoadMore) {
                                            listLoadmore!!.add(listString)
                                        }
                                        else{
                                            list!!.add(listString)
                                        }


                                        }
                                    }
                                    // Runs after every "1" reply, even with zero rows, so the
                                    // refresh indicators are always finished on success.
                                    initView()

                                }
                                else -> {
                                    // Non-"1" replies end any running gesture as failed, then hand
                                    // retVal and errMsg to handleErrMsg.
                                    if (mIsPullDownRefresh || mIsPullUpLoadMore) {
                                        mIsPullDownRefresh = false
                                        mIsPullUpLoadMore = false
                                        refreshLayoutHuaxiu.finishLoadMore(false)
                                        refreshLayoutHuaxiu.finishRefresh(false)
                                    }
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, errMsg, activity!!)
                                }
                            }
                        }
                    }
            } catch (e: Exception) {
                // The exception is caught and its message dropped, so request-building errors
                // leave no trace.
                e.message
            } finally {

            }

    }

    /**
     * Follows or unfollows the author of the row at position, then copies the new state into every
     * row by the same author (field 13), since one author can have many rows. listAll must be the
     * mutable list the adapter reads.
     */
    fun goToFocusUser(position: Int, listAll: List<String>) {

        // Splits the chosen record; index 12 is the focused flag and 13 the author ID.
        val dataList = listAll.get(position).split("\u0001") as MutableList<String>

        if (dataList.isEmpty()){
            return;
        }
        var subUrl = ""
        // A row already marked "1" sends CancelFocusUser; anything else sends SetFocusUser.
        if (dataList[12] == "1"){
            subUrl  = "CancelFocusUser"
        }else{
            subUrl  = "SetFocusUser"
        }

        try {
            // id is the author ID, name the user name and bitmap the icon field, all URL-encoded.
            Fuel.post(GlobalValues.URL_PATH, null)
                .body(
                    "operationCode=" + subUrl + "&userId=" + URLEncoder.encode(
                        GlobalValues.userLoginId,
                        "UTF-8"
                    ) + "&userToken=" + URLEncoder.encode(
                        GlobalValues.userLoginToken,
                        "UTF-8"
                    ) + "&id=" + URLEncoder.encode(
                        dataList[13],
                        "UTF-8"
                    ) + "&name=" + URLEncoder.encode(
                        dataList[0],
                        "UTF-8"
                    )+ "&bitmap=" + URLEncoder.encode(
                        dataList[1],
                        "UTF-8"
                    )
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        // Non-200 replies show the response message; context!! throws if the
                        // fragment has detached.
                        GlobalValues.showResponseMsg(response, context!!)
                    } else {

                        val responseJson = JSONObject(String(response.data))
                        val retVal = responseJson.getString("retVal")

                        if (retVal == "1") {
                            // Field 12 becomes "" after an unfollow and "1" after a follow;
                            // binding only tests for "1", so "" shows as not followed.
                            dataList.set(12, if (dataList.get(12) == "1") "" else "1")

                            //准备修改List.....
                            for (i in 0 until listAll.size){
                                // Each record is split again so rows by other authors are left
                                // unchanged.
                                val dataList_ = listAll.get(i).split("\u0001") as MutableList<String>

                                //找到了
                                if (dataList_[13] == dataList[13]){
                                    //修改是否关注变量并赋值
                                    dataList_.set(12, dataList.get(12) )
                                    var listString = ""
                                    for (element in dataList_){
                                        listString += element +"\u0001"
                                    }
                                    (listAll as MutableList).set(i,  listString.substring(0, listString.length - 1))
                                }
                            }

                            //刷新数据。。。
                            mRecyclerView?.adapter?.notifyItemRangeChanged(0, listAll.size)

                        } else {
                            // On failure the errMsg is shown in a Toast and then also passed to
                            // handleErrMsg with retVal.
                            Toast.makeText(context, Json(String(response.data)).obj().getString("errMsg"), Toast.LENGTH_SHORT).show()
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, errMsg, context!!)
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        } finally {

        }
    }

    /**
     * Builds a bottom-anchored dialog from dialog_bottom_forward_qq_wechat and routes its three
     * icon clicks to this fragment's onClick.
     */
    fun showSelectDialog() {
        bottomDialog = Dialog(context, R.style.BottomDialog)

        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_bottom_forward_qq_wechat, null)
        bottomDialog.setContentView(contentView)
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // Width is the screen width less 1dp, with a 1dp bottom margin; ConvertUtils.dp2px turns
        // dp into pixels for the current density.
        layoutParams.width =
            resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        layoutParams.bottomMargin =
            ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        // Tapping outside closes the dialog without any click reaching onClick.
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.show()

        (contentView.findViewById<View>(R.id.iv_forward_qq) as ImageView).setOnClickListener(this)
        (contentView.findViewById<View>(R.id.iv_forward_wechat_friends) as ImageView).setOnClickListener(this)
        (contentView.findViewById<View>(R.id.iv_forward_wechat) as ImageView).setOnClickListener(this)
    }

    /**
     * Only valid after showSelectDialog has assigned bottomDialog.
     */
    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }

    /**
     * Asks the server to delete a post by its ID (field 9) and, on retVal "1", removes the row at
     * position from the shared list.
     */
    fun delAItemOfPlantList(postId: String, position: Int)
    {
        try {
            Fuel.post(GlobalValues.URL_PATH, null)
                .body(
                    "operationCode=" + "DelProfileDynamicOrQuestion" + "&userId=" + URLEncoder.encode(
                        GlobalValues.userLoginId,
                        "UTF-8"
                    ) + "&userToken=" + URLEncoder.encode(
                        GlobalValues.userLoginToken,
                        "UTF-8"
                    ) + "&userPostId=" + URLEncoder.encode(
                        postId,
                        "UTF-8"
                    )
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        // Non-200 replies only show the response message; the list is untouched.
                        GlobalValues.showResponseMsg(response, context!!)
                    } else {
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when(retVal){
                            "1" -> {
                                // Position is the one the row was bound with; the range notify
                                // below keeps later rows' bound positions correct.
                                list?.removeAt(position)

                                mRecyclerView?.adapter?.notifyItemRemoved(position)
                                // Rows after the removed one are rebound, since their click
                                // listeners hold the positions from their last bind. Example: 10
                                // rows, delete at 3, list now 9, so positions 3–8 (count 6)
                                // rebind.
                                mRecyclerView?.adapter?.notifyItemRangeChanged(position, list?.size?.minus(position)!!)
                            }
                            else -> {
                                // Any retVal other than "1" goes to handleErrMsg with errMsg.
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, errMsg, context!!)
                            }

                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        } finally {

        }
    }

    /**
     * Ends whichever gesture is running, then appends staged rows or builds a fresh adapter over
     * the shared list.
     */
    private fun initView() {

        // Clears the refresh flag after finishing the header, so a later load-more reply does not
        // finish it again.
        if (mIsPullDownRefresh){
            refreshLayoutHuaxiu.finishRefresh()
            mIsPullDownRefresh = false

        }

        // Load-more path: finish the footer and append staged rows in arrival order, then redraw
        // everything.
        if (mIsPullUpLoadMore){
            refreshLayoutHuaxiu.finishLoadMore()
            mIsPullUpLoadMore = false
            if (list != null) {
                list!!.addAll(listLoadmore!!)
            }

            mRecyclerView?.adapter?.notifyDataSetChanged()

        }
        else
        {
            // Found through the hosting activity, so rv_huaxiu must be in the activity's view tree
            // once this fragment's view is attached.
            mRecyclerView = activity?.findViewById(R.id.rv_huaxiu)

            val manager = LinearLayoutManager(requireContext())
            manager.orientation = LinearLayoutManager.VERTICAL
            mRecyclerView?.layoutManager = manager

            // A divider drawn with divider_line is added between vertical rows; each call to this
            // branch adds another decoration to the same view.
            mRecyclerView?.addItemDecoration(DividerItemDecoration(requireContext(), LinearLayout.VERTICAL).apply { setDrawable(resources.getDrawable(R.drawable.divider_line)) })
            mRecyclerView?.itemAnimator = DefaultItemAnimator()
            // The adapter holds the companion list object and this fragment, for follow and delete
            // calls.
            val adapter = KotlinRecycleAdapter(requireContext(), list, this)

            mRecyclerView?.adapter = adapter

            // A listener must be set, because every click handler in the adapter dereferences
            // itemClickListener with !!; this one does nothing.
            adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
                override fun onItemClickListener(position: Int) {
                }
            })
        }

    }
    /**
     * Logged-in users open the compose screen for this tab with request code 100; others are shown
     * the login prompt.
     */
    private fun addButton() {
        if (!GlobalValues.bHasLogined){
            tipUserIsNeedToReloginDialog()
        }else{
            val intent = Intent(activity, PostHuaxiuOrHuawen::class.java)
            // post_type carries curTabType so the compose screen posts to this tab.
            intent.putExtra("post_type", curTabType)
            intent.putExtra("post_name", "花秀")
            // onActivityResult below only calls super, so request code 100 has no handling here.
            startActivityForResult(intent,100)
        }
    }

    /**
     * Shows a login prompt that cannot be dismissed with back; the positive button opens
     * LoginByMobileActivity, the negative one closes the dialog.
     */
    private fun tipUserIsNeedToReloginDialog()
    {
        // Without a context no builder is made and nothing is shown.
        val builder: AlertDialog.Builder? = context?.let { AlertDialog.Builder(it)  }
        builder?.let {
            builder.setMessage("用户请先登录")
            builder.setCancelable(false)
            builder.setPositiveButton("确定",
                DialogInterface.OnClickListener { dialog, id ->//如果单击了确定按钮,则跳转到登陆界面
                    val intent = Intent(activity, LoginByMobileActivity::class.java)
                    startActivity(intent)
                })

            builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, id ->
                dialog.dismiss()
            })
            builder.show()
        }

    }

    /**
     * Passes every result to the superclass without reading it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
    }


    /**
     * Binds each flattened record to an item_huaxiu row: text, counters, praise icon, follow
     * button, avatar and up to nine images. Praise is sent from here; follow and delete go back
     * through fragment.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?, private val fragment: HuaxiuFragment) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>()
    {

        /**
         * Not read anywhere in the adapter.
         */
        private var bOK = false

        /**
         * Called first by every click handler with !!, so it must be set before any click.
         */
        private var itemClickListener : IKotlinItemClickListener?= null;

        /**
         * Scratch split of the last bound or clicked record, shared by binding and all click
         * handlers, and overwritten on each use.
         */
        var s:MutableList<String> = ArrayList()

        private var context: Context? = mContext

        /**
         * Same ArrayList object the fragment mutates, so its notify calls match what this adapter
         * reads.
         */
        private var list: MutableList<String>? = list

        /**
         * Looks up every child view once per holder; image11–image33 form a three-by-three grid
         * whose rows are line_image1–line_image3.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
        {
            var userName: TextView
            var postTime: TextView
            var postContent: TextView
            var forwardCount: TextView
            var commentCount: TextView
            var praiseCount: TextView

            var userHeadImage: ImageView

            var deleteImage: ImageView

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

            init {
                userName = itemView!!.findViewById(R.id.tv_huaxiu_user_name)
                postTime = itemView!!.findViewById(R.id.tv_post_time)
                postContent  = itemView!!.findViewById(R.id.tv_huaxiu_text)
                forwardCount  = itemView!!.findViewById(R.id.tv_huaxiu_forward_count)
                commentCount  = itemView!!.findViewById(R.id.tv_huaxiu_comment_count)
                praiseCount  = itemView!!.findViewById(R.id.tv_huaxiu_praise_count)

                deleteImage = itemView!!.findViewById(R.id.iv_huaxiu_del_post)

                image11  = itemView!!.findViewById(R.id.iv_id11)
                image12  = itemView!!.findViewById(R.id.iv_id12)
                image13  = itemView!!.findViewById(R.id.iv_id13)
                image21  = itemView!!.findViewById(R.id.iv_id21)
                image22  = itemView!!.findViewById(R.id.iv_id22)
                image23  = itemView!!.findViewById(R.id.iv_id23)
                image31  = itemView!!.findViewById(R.id.iv_id31)
                image32  = itemView!!.findViewById(R.id.iv_id32)
                image33  = itemView!!.findViewById(R.id.iv_id33)

                line_image1 = itemView!!.findViewById(R.id.img_plant_detail)
                line_image2 = itemView!!.findViewById(R.id.img_plant_detail2)
                line_image3 = itemView!!.findViewById(R.id.img_plant_detail3)

                imagePraise = itemView!!.findViewById(R.id.iv_huaxiu_praise)

                btnFocused = itemView!!.findViewById(R.id.btn_huaxiu_focused)

                userHeadImage = itemView!!.findViewById(R.id.img_user_head_image)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_huaxiu, parent, false)

            return MyHolder(view)
        }


        /**
         * Throws if the list passed in is null; the fragment passes the companion list, which
         * starts as an empty ArrayList.
         */
        override fun getItemCount(): Int {


            return list?.size!!
        }

        /**
         * Splits the record at position and fills the row. Click listeners capture position at
         * bind time, which is why removals in the fragment rebind later rows. Any exception is
         * logged and leaves the row partly bound.
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try{
                s = list!!.get(position).split("\u0001") as MutableList<String>

                holder.userName.text = s[0]
                holder.postTime.text = s[2]
                // Text is decoded by unicode2String and cut to 50 characters by showFixedText
                // before display.
                holder.postContent.text = GlobalValues.showFixedText(GlobalValues.unicode2String(s[3]), 50)
                holder.forwardCount.text = s[5]
                holder.commentCount.text = s[6]
                holder.praiseCount.text = s[7]
                // Field 10 equal to "1" shows the red praise icon; any other value shows the white
                // one.
                if (s[10] == "1"){
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                }else{
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                }

                // Own posts hide the follow button. Other authors show the followed style when
                // field 12 is "1" and the follow style otherwise, so exactly one branch runs.
                if (s[13] == GlobalValues.userLoginId){
                    holder.btnFocused.setVisibility(View.INVISIBLE)
                }else if (s[13] != GlobalValues.userLoginId && s[12] == "1"){
                    holder.btnFocused.setVisibility(View.VISIBLE)
                    holder.btnFocused.text = "已关注"
                    (holder.btnFocused as TextView).textColor = context!!.resources.getColor(R.color.black)
                    holder.btnFocused.background = (context!!.resources.getDrawable(R.drawable.btnview_shape_cancel_focus))
                }else if (s[13] != GlobalValues.userLoginId && s[12] != "1"){
                    holder.btnFocused.setVisibility(View.VISIBLE)
                    holder.btnFocused.text = "+关注"
                    (holder.btnFocused as TextView).textColor = context!!.resources.getColor(R.color.white)
                    holder.btnFocused.background = (context!!.resources.getDrawable(R.drawable.btnview_shape_focus))
                }
                //显示头像内容
                val options = RequestOptions().signature(ObjectKey(System.currentTimeMillis()))

                    // The icon field is appended to URL_GET_PATH with fixed 100x100 size
                    // parameters.
                    Glide.with(context!!)
                        .load(GlobalValues.URL_GET_PATH +s[1] + "&width=100&height=100")
                        .apply(options)
                        .into(holder.userHeadImage)


                //显示图片内容
                if (s[4].length > 2){
                    setImage(holder, position)
                }else{
                    holder.line_image1.setVisibility(View.GONE)
                    holder.line_image2.setVisibility(View.GONE)
                    holder.line_image3.setVisibility(View.GONE)
                }

                //显示是否为该用户信息
                if (s[13] == GlobalValues.userLoginId){
                    holder.deleteImage.setVisibility(View.VISIBLE)
                }else{
                    holder.deleteImage.setVisibility(View.INVISIBLE)
                }


                // Avatar and name taps only notify the item listener.
                holder.itemView.findViewById<RoundImageView>(R.id.img_user_head_image).setOnClickListener(object: View.OnClickListener{
                    override fun onClick(V: View?){
                        itemClickListener!!.onItemClickListener(position)
                    }
                })

                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_user_name).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(V: View?) {
                        itemClickListener!!.onItemClickListener(position)
                    }
                })

                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_text).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(V: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        // The record is split again at click time so the detail screen gets any
                        // values written since binding, such as a new praise count.
                        s = list!!.get(position).split("\u0001") as MutableList<String>
                        goToPostDetailActivity(position, s)
                    }
                })

                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(V: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!!.get(position).split("\u0001") as MutableList<String>
                        goToPostDetailActivity(position, s)
                    }
                })

                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail2).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(V: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!!.get(position).split("\u0001") as MutableList<String>
                        goToPostDetailActivity(position, s)
                    }
                })

                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail3).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(V: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!!.get(position).split("\u0001") as MutableList<String>
                        goToPostDetailActivity(position, s)
                    }
                })

                // Follow is handled by the fragment with the whole list, so every row by the same
                // author can be updated.
                holder.itemView.findViewById<Button>(R.id.btn_huaxiu_focused).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(V: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        fragment.goToFocusUser(position, list!!)
                    }
                })


                // Forward taps notify the listener and re-split the record, with no further
                // action.
                holder.itemView.findViewById<LinearLayout>(R.id.line_forward).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(V: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!!.get(position).split("\u0001") as MutableList<String>
                    }
                })
                holder.itemView.findViewById<LinearLayout>(R.id.line_comment).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(V: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!!.get(position).split("\u0001") as MutableList<String>
                        goToPostDetailActivity(position, s)
                    }
                })
                // Praise flips field 10 only in a fresh split copy; the shared list changes only
                // if postPraise's request succeeds.
                holder.itemView.findViewById<LinearLayout>(R.id.line_press_praise).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(V: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!!.get(position).split("\u0001") as MutableList<String>

                        //点击点赞后，及时修改内存中的点赞数据
                        if (s[10] == "1"){
                            s[10] = "0"
                        }else{
                            s[10] = "1"
                        }
                        postPraise(holder, s, position, list!!)
                    }
                })
                // Anko alert asks for confirmation; yes sends post ID field 9 and the bound
                // position to the fragment, no does nothing.
                holder.itemView.findViewById<ImageView>(R.id.iv_huaxiu_del_post).setOnClickListener(View.OnClickListener {
                    context!!.alert(
                        "确定要删除该动态？")
                    {
                        yesButton {
                            itemClickListener!!.onItemClickListener(position)
                            //上传到服务器进行删除
                            fragment.delAItemOfPlantList(list!!.get(position).split("\u0001")[9], position)
                        }
                        noButton {

                        }
                    }.show()
                })

            }catch (e : Exception){
                // Any binding error, such as a record with fewer than fourteen fields, is logged
                // with Log.e.
                Log.e("ErrMsg", e.message)

            }
        }

        /**
         * Opens PostDetail with the record's fields and its list position. The extras
         * post_position, user_is_praise and user_is_focus share their key names with the Bundle
         * keys refreshDataOfAItem reads.
         */
        private fun goToPostDetailActivity(position: Int, dataList: MutableList<String>) {
            val intent = Intent(this@KotlinRecycleAdapter.context, PostDetail::class.java)

            intent.putExtra("post_id", dataList[9])
            intent.putExtra("post_title", "花秀详情")
            intent.putExtra("post_text",  dataList[3])
            intent.putExtra("post_image", dataList[4])
            intent.putExtra("post_forward_count", dataList[5])
            intent.putExtra("post_comment_count", dataList[6])
            intent.putExtra("post_praise_count", dataList[7])
            intent.putExtra("user_id", dataList[13])
            intent.putExtra("user_icon", dataList[1])
            intent.putExtra("user_name", dataList[0])
            intent.putExtra("post_time", dataList[2])
            intent.putExtra("user_is_praise", dataList[10])
            intent.putExtra("user_is_focus", dataList[12])
            intent.putExtra("post_position", position)
            // curTabType is read from a newly built fragment, whose initializer sets it to
            // GlobalValues.FORUM_TYPE_HUAXIU.
            intent.putExtra("post_cur_forum_type", HuaxiuFragment().curTabType)
            context?.startActivity(intent)
        }


        /**
         * Sends DashboardListItemPraise for post field 9. On success it sets the icon from the
         * already flipped field 10, shows the server's praiseCount, and writes the rebuilt record
         * to listAll at position.
         */
        private fun postPraise(holder:MyHolder, dataList: MutableList<String>, position:Int, listAll: MutableList<String>)
        {

            // Callers pass a split result, which has at least one element.
            if (dataList.isEmpty()){
                return;
            }
            try {
                Fuel.post(GlobalValues.URL_PATH, null)
                    .body(
                        "operationCode=" + "DashboardListItemPraise" + "&userId=" + URLEncoder.encode(
                            GlobalValues.userLoginId,
                            "UTF-8"
                        ) + "&userToken=" + URLEncoder.encode(
                            GlobalValues.userLoginToken,
                            "UTF-8"
                        ) + "&id=" + URLEncoder.encode(
                            dataList[9],
                            "UTF-8"
                        )
                    )
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            // Non-200 replies show the response message and leave list and icon as
                            // they were.
                            GlobalValues.showResponseMsg(response, context!!)
                        } else {
                            val responseJson = JSONObject(String(response.data))

                            val retVal = responseJson.getString("retVal")

                            if (retVal == "1") {
                                // resultMsg is a JSON object string whose praiseCount is the
                                // server's new total.
                                val returnString = responseJson.getString("resultMsg")
                                val responseValue = JSONObject(returnString)
                                val praiseCount:String = responseValue.getString("praiseCount")

                                //按点赞状态修改视图上点赞图片
                                if (dataList.get(10) == "1")
                                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                                else
                                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                                //修改视图上点赞数量
                                holder.praiseCount.text = praiseCount

                                //用最新点赞数替换第7列后重新拼接该条记录
                                var listColumns : String = ""
                                for (j in 0..6){
                                    listColumns += dataList[j] + "\u0001"
                                }
                                listColumns += praiseCount

                                for (j in 8..13){
                                    listColumns += "\u0001" + dataList[j]
                                }

                                // Only this record is replaced; the row itself was already updated
                                // above without a notify.
                                listAll.set(position, listColumns)

                            } else {
                                val errMsg =
                                    Json(String(response.data)).obj().getString("errMsg")
                                // Failures other than HTTP go to handleErrMsg; the flipped flag is
                                // dropped with the local copy.
                                GlobalValues.handleErrMsg(retVal, errMsg, context!!)
                            }
                        }
                    }
            } catch (e: Exception) {
                e.message
            } finally {

            }
        }

        /**
         * Opens ProfileFansDetailActivity with the name and icon fields; user_signature also
         * carries field 0.
         */
        private fun goToProfileFansDetailActivity(position: Int, dataList: List<String>)
        {
            val intent = Intent(context, ProfileFansDetailActivity::class.java)

            intent.putExtra("user_name", dataList[0])
            intent.putExtra("user_icon", dataList[1])
            intent.putExtra("user_signature", dataList[0])
            context?.startActivity(intent)

        }

        /**
         * Fills the image grid for the record at position. The first and last characters of field
         * 4 are stripped, the rest is split on commas, and the count chooses rows: 1–3 use row
         * one, 4–6 rows one and two, 7–9 all three rows.
         */
        private fun setImage(holder: MyHolder, position: Int){
            val str = list!!.get(position)
            val s:MutableList<String> = str.split("\u0001") as MutableList<String>

            val imgs = s.get(4)
            // Length 2 or less (for example "[]") means no images.
            if (imgs.length <= 2){
                return
            }
            // Example: "[a,b]" becomes "a,b" and splits into two entries, so image11 and image12
            // are loaded.
            val listImgString = imgs.substring(1, imgs.length-1)
            val listImgObject = listImgString.split(",")
            // Counts above nine match no branch, so visibilities stay as the recycled holder last
            // had them.
            if (listImgObject.size === 1){
                holder.line_image1.setVisibility(View.VISIBLE)
                holder.line_image2.setVisibility(View.GONE)
                holder.line_image3.setVisibility(View.GONE)

                holder.image11.setVisibility(View.VISIBLE)
                holder.image12.setVisibility(View.INVISIBLE)
                holder.image13.setVisibility(View.INVISIBLE)

                // Each entry is appended to URL_GET_PATH with fixed 300x300 size parameters.
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(0) + "&width=300&height=300").into(holder.image11)
            }else if (listImgObject.size === 2){
                holder.line_image1.setVisibility(View.VISIBLE)
                holder.line_image2.setVisibility(View.GONE)
                holder.line_image3.setVisibility(View.GONE)

                holder.image11.setVisibility(View.VISIBLE)
                holder.image12.setVisibility(View.VISIBLE)
                holder.image13.setVisibility(View.INVISIBLE)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(0) + "&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(1) + "&width=300&height=300").into(holder.image12)
            }else if (listImgObject.size === 3){
                holder.line_image1.setVisibility(View.VISIBLE)
                holder.line_image2.setVisibility(View.GONE)
                holder.line_image3.setVisibility(View.GONE)

                holder.image11.setVisibility(View.VISIBLE)
                holder.image12.setVisibility(View.VISIBLE)
                holder.image13.setVisibility(View.VISIBLE)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(0) + "&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(1) + "&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(2) + "&width=300&height=300").into(holder.image13)
            }else if (listImgObject.size === 4){
                // Four images form a two-by-two block: 0 and 1 in row one, 2 and 3 in row two,
                // third cells left invisible.
                holder.line_image1.setVisibility(View.VISIBLE)
                holder.line_image2.setVisibility(View.VISIBLE)
                holder.line_image3.setVisibility(View.GONE)

                holder.image11.setVisibility(View.VISIBLE)
                holder.image12.setVisibility(View.VISIBLE)
                holder.image13.setVisibility(View.INVISIBLE)

                holder.image21.setVisibility(View.VISIBLE)
                holder.image22.setVisibility(View.VISIBLE)
                holder.image23.setVisibility(View.INVISIBLE)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(0) + "&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(1) + "&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(2) + "&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(3) + "&width=300&height=300").into(holder.image22)
            }else if (listImgObject.size === 5){
                // Five images fill row one and the first two cells of row two.
                holder.line_image1.setVisibility(View.VISIBLE)
                holder.line_image2.setVisibility(View.VISIBLE)
                holder.line_image3.setVisibility(View.GONE)

                holder.image11.setVisibility(View.VISIBLE)
                holder.image12.setVisibility(View.VISIBLE)
                holder.image13.setVisibility(View.VISIBLE)

                holder.image21.setVisibility(View.VISIBLE)
                holder.image22.setVisibility(View.VISIBLE)
                holder.image23.setVisibility(View.INVISIBLE)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(0) + "&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(1) + "&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(2) + "&width=300&height=300").into(holder.image13)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(3) + "&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(4) + "&width=300&height=300").into(holder.image22)

            }else if (listImgObject.size === 6){
                holder.line_image1.setVisibility(View.VISIBLE)
                holder.line_image2.setVisibility(View.VISIBLE)
                holder.line_image3.setVisibility(View.GONE)

                holder.image11.setVisibility(View.VISIBLE)
                holder.image12.setVisibility(View.VISIBLE)
                holder.image13.setVisibility(View.VISIBLE)

                holder.image21.setVisibility(View.VISIBLE)
                holder.image22.setVisibility(View.VISIBLE)
                holder.image23.setVisibility(View.VISIBLE)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(0) + "&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(1) + "&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(2) + "&width=300&height=300").into(holder.image13)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(3) + "&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(4) + "&width=300&height=300").into(holder.image22)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(5) + "&width=300&height=300").into(holder.image23)

            }else if (listImgObject.size === 7){
                holder.line_image1.setVisibility(View.VISIBLE)
                holder.line_image2.setVisibility(View.VISIBLE)
                holder.line_image3.setVisibility(View.VISIBLE)

                holder.image11.setVisibility(View.VISIBLE)
                holder.image12.setVisibility(View.VISIBLE)
                holder.image13.setVisibility(View.VISIBLE)

                holder.image21.setVisibility(View.VISIBLE)
                holder.image22.setVisibility(View.VISIBLE)
                holder.image23.setVisibility(View.VISIBLE)

                holder.image31.setVisibility(View.VISIBLE)
                holder.image32.setVisibility(View.INVISIBLE)
                holder.image33.setVisibility(View.INVISIBLE)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(0) + "&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(1) + "&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(2) + "&width=300&height=300").into(holder.image13)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(3) + "&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(4) + "&width=300&height=300").into(holder.image22)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(5) + "&width=300&height=300").into(holder.image23)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(6) + "&width=300&height=300").into(holder.image31)

            }else if (listImgObject.size === 8){
                holder.line_image1.setVisibility(View.VISIBLE)
                holder.line_image2.setVisibility(View.VISIBLE)
                holder.line_image3.setVisibility(View.VISIBLE)

                holder.image11.setVisibility(View.VISIBLE)
                holder.image12.setVisibility(View.VISIBLE)
                holder.image13.setVisibility(View.VISIBLE)

                holder.image21.setVisibility(View.VISIBLE)
                holder.image22.setVisibility(View.VISIBLE)
                holder.image23.setVisibility(View.VISIBLE)

                holder.image31.setVisibility(View.VISIBLE)
                holder.image32.setVisibility(View.VISIBLE)
                holder.image33.setVisibility(View.INVISIBLE)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(0) + "&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(1) + "&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(2) + "&width=300&height=300").into(holder.image13)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(3) + "&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(4) + "&width=300&height=300").into(holder.image22)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(5) + "&width=300&height=300").into(holder.image23)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(6) + "&width=300&height=300").into(holder.image31)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(7) + "&width=300&height=300").into(holder.image32)

            }else if (listImgObject.size === 9){
                holder.line_image1.setVisibility(View.VISIBLE)
                holder.line_image2.setVisibility(View.VISIBLE)
                holder.line_image3.setVisibility(View.VISIBLE)

                holder.image11.setVisibility(View.VISIBLE)
                holder.image12.setVisibility(View.VISIBLE)
                holder.image13.setVisibility(View.VISIBLE)

                holder.image21.setVisibility(View.VISIBLE)
                holder.image22.setVisibility(View.VISIBLE)
                holder.image23.setVisibility(View.VISIBLE)

                holder.image31.setVisibility(View.VISIBLE)
                holder.image32.setVisibility(View.VISIBLE)
                holder.image33.setVisibility(View.VISIBLE)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(0) + "&width=300&height=300").into(holder.image11)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(1) + "&width=300&height=300").into(holder.image12)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(2) + "&width=300&height=300").into(holder.image13)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(3) + "&width=300&height=300").into(holder.image21)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(4) + "&width=300&height=300").into(holder.image22)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(5) + "&width=300&height=300").into(holder.image23)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(6) + "&width=300&height=300").into(holder.image31)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(7) + "&width=300&height=300").into(holder.image32)
                Glide.with(context!!).load(GlobalValues.URL_GET_PATH +listImgObject.get(8) + "&width=300&height=300").into(holder.image33)

            }
        }

        /**
         * Must be called before any row is clicked; initView does this right after setting the
         * adapter.
         */
        fun setOnKotlinItemClickListener(itemClick : IKotlinItemClickListener) {
            itemClickListener = itemClick
        }


        /**
         * Callback receiving the bound position of any tapped part of a row.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position : Int)
        }
    }


    /**
     * Receives the bottom dialog's icon clicks; after BaseFragment.onClick the empty when takes no
     * action for any ID.
     */
    override fun onClick(v: View) {
        super.onClick(v)

        when(v.id)
        {
        }
    }

}
