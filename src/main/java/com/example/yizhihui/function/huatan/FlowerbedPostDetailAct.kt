/*
 * Shows one flowerbed post and lets the user follow its author, like it, comment on it or delete
 * it. The post id comes from the intent, the detail is fetched with HttpRequest and parsed with
 * Gson, and its image string is turned into a list before the header views are filled. After that,
 * a two-page ViewPager with comment and like fragments is built. Each action sends a request, and
 * on success it updates defaultPostBean in place, redraws the affected views and posts an event so
 * other screens can sync. Clicks that need post data are ignored until the detail has loaded.
 */
package com.example.yizhihui.function.huatan

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.bean.CommentResultBean
import com.example.yizhihui.bean.FlowerbedPostBean
import com.example.yizhihui.bean.FlowerbedPostCommentBean
import com.example.yizhihui.bean.FlowerbedPraiseResultBean
import com.example.yizhihui.bean.UserInfoBean
import com.example.yizhihui.event.DeletePostEvent
import com.example.yizhihui.event.OperateFirstCommentEvent
import com.example.yizhihui.event.OperateFocusEvent
import com.example.yizhihui.event.OperateLikePostEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.FlowerbedPostImageAdapter
import com.example.yizhihui.function.adapter.ViewPagerAdapter
import com.example.yizhihui.function.dialog.CommonConfirmDialog
import com.example.yizhihui.function.dialog.OperateFlowerbedPostDialog
import com.example.yizhihui.function.dialog.WritePostCommentDialog
import com.example.yizhihui.function.profile.UserDetailAct
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.CancelFocusUserParam
import com.example.yizhihui.param.DashboardListItemPraiseParam
import com.example.yizhihui.param.DashboardListItemSendParam
import com.example.yizhihui.param.DelTopicPostParam
import com.example.yizhihui.param.GetDashboardDetailParam
import com.example.yizhihui.param.GetUserInfoParam
import com.example.yizhihui.param.SetFocusUserParam
import com.example.yizhihui.utils.DensityUtils
import com.example.yizhihui.utils.ImageLoadHelper
import com.example.yizhihui.utils.TurnDataUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.act_flowerbed_post_detail.*

import java.util.ArrayList
import java.util.HashMap

/**
 * 花坛帖子详情界面
 */
class FlowerbedPostDetailAct:BaseActivity() {

    /**
     * Assigned only in the success path of getPostDetail. Every reader runs after that or sits
     * behind an isInitialized check in onclickListener.
     */
    private lateinit var defaultPostBean: FlowerbedPostBean
    /**
     * Left unset when the intent has no id extra; in that case no detail request is made and the
     * screen stays unfilled.
     */
    private lateinit var postId: String
    private lateinit var userInfo: UserInfoBean
    /**
     * Created lazily on the first showKeyBoard call and reused after that.
     */
    private lateinit var manager: InputMethodManager
    /**
     * Created once in showKeyBoard; its callback keeps the EditText passed on that first call.
     */
    private lateinit var mHandler: Handler

    private lateinit var mFragments: ArrayList<Fragment>
    private lateinit var tvBottomDrawable: Drawable
    private lateinit var commentFrag: FlowerbedPostDetailCommentFrag
    private lateinit var likeFrag: FlowerbedPostDetailLikeFrag
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    /**
     * The page shown now, used by the scroll listener to pick which fragment gets onParentScroll.
     * It is set by initViewPager and updated by onPageSelected.
     */
    private lateinit var currentFrag:Any

    companion object {
        /**
         * Opens this screen for a single post; the id travels under the FLOWERBEDPOSTID extra key
         * that parseIntent reads.
         */
        fun start(context: Context, postId:String){
            val intent = Intent(context, FlowerbedPostDetailAct::class.java)
            intent.putExtra(FLOWERBEDPOSTID,postId)
            context.startActivity(intent)
        }

        val FLOWERBEDPOSTID = "FLOWERBEDPOSTID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before initView, which reads the synthetic view references.
        setContentView(R.layout.act_flowerbed_post_detail)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }


    private fun initView(){
        setTitle()
        initNestedScroll()
        // All these views share onclickListener, which switches on the view id.
        val arr= arrayOf(btnBack,btnEdit,btnFocused,ivHead,tvLikeNum,tvCommentNum,btnWriteComment
            ,btnLike)
        setOnclickListener(onclickListener,*arr)
        initBottomDrawable()
    }

    private fun setTitle(){
        tvTitle.text = getString(R.string.original_text)
        btnEdit.text = getString(R.string.triple_points)
        btnEdit.typeface = Typeface.DEFAULT_BOLD
    }

    private fun initBottomDrawable(){
        // setCompoundDrawables draws a drawable using its bounds, so the bounds are set here once.
        // That lets selectComment and selectLike reuse the same underline.
        tvBottomDrawable = ContextCompat.getDrawable(this,R.drawable.shape_flowerbed_comment_underline)!!
        tvBottomDrawable.setBounds(0,0,tvBottomDrawable.minimumWidth,tvBottomDrawable.minimumHeight)
    }

    private fun initNestedScroll(){
        // Scrolling can happen before the detail loads, so the isInitialized checks stop access to
        // fragments that don't exist yet.
        nestedScrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            if (this::currentFrag.isInitialized) {
                if (this::commentFrag.isInitialized && currentFrag is FlowerbedPostDetailCommentFrag) {
                    commentFrag.onParentScroll()
                }
                if (this::likeFrag.isInitialized && currentFrag is FlowerbedPostDetailLikeFrag) {
                    likeFrag.onParentScroll()
                }
            }
        }
    }

    /**
     * Runs only after the detail request succeeds, because both fragments are built from postId
     * and defaultPostBean.
     */
    private fun initViewPager(){
        selectComment()
        commentFrag = FlowerbedPostDetailCommentFrag.getFragment(postId,defaultPostBean)
        likeFrag = FlowerbedPostDetailLikeFrag.getFragment(postId,defaultPostBean)
        mFragments = ArrayList()
        mFragments.add(commentFrag)
        mFragments.add(likeFrag)
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager,mFragments)
        viewPager.adapter = viewPagerAdapter
        // The limit equals the page count (2), so both fragments stay alive when the user switches
        // tabs.
        viewPager.offscreenPageLimit = mFragments.size
        viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(p0: Int) {
                // The index follows mFragments order: 0 is comments and 1 is likes, the same
                // indexes selectComment and selectLike use.
                currentFrag = mFragments[p0]
            }
        })
        // Set directly so the scroll listener has a target before any page change is reported.
        currentFrag = commentFrag
    }

    /**
     * Underlines the comment count label, clears the like label and shows page 0.
     */
    private fun selectComment(){
        tvCommentNum.setCompoundDrawables(null,null,null,tvBottomDrawable)
        tvLikeNum.setCompoundDrawables(null,null,null,null)
        viewPager.currentItem = 0
    }

    /**
     * The mirror of selectComment: it underlines the like label and shows page 1.
     */
    private fun selectLike(){
        tvLikeNum.setCompoundDrawables(null,null,null,tvBottomDrawable)
        tvCommentNum.setCompoundDrawables(null,null,null,null)
        viewPager.currentItem = 1
    }

    private fun initData(){
        parseIntent()
        // Reuses the cached user from GlobalValues; otherwise it fetches the user and caches it
        // there.
        if (GlobalValues.userInfo == null){
            getUserInfo()
        }else{
            userInfo = GlobalValues.userInfo!!
        }
    }

    private fun parseIntent(){
        // getStringExtra gives null when the extra is absent, so postId stays uninitialized.
        getIntent().getStringExtra(FLOWERBEDPOSTID)?.let{
            postId = it
        }
        if (this::postId.isInitialized){
            getPostDetail()
        }
    }

    private fun getPostDetail(){
        HttpRequest.httpGet(this,GetDashboardDetailParam(postId),object :
            ResponseCallBack {
            override fun onSuccess(response: String) {
                // Gson returns null for an empty body, so the screen is only filled when parsing
                // gives an object.
                val data = Gson().fromJson<FlowerbedPostBean>(response,FlowerbedPostBean::class.java)
                if (data!=null){
                    // rebuildData has to run before fillDefaultData, because setImage reads
                    // realPostImage.
                    rebuildData(data)
                    defaultPostBean = data
                    fillDefaultData()
                    initViewPager()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct,errorMessage,Toast.LENGTH_SHORT).show()
                // When loading fails, the error is shown and the screen closes, since nothing can
                // be displayed.
                onBackPressed()
            }
        })
    }

    /**
     * postImage holds the list of images as one string. TurnDataUtil turns it into realPostImage,
     * and an empty string or a null result leaves realPostImage untouched.
     */
    private fun rebuildData(data:FlowerbedPostBean){
        val image = data.postImage
        if (!TextUtils.isEmpty(image)){
            val result = TurnDataUtil.turnToList(image!!,String::class.java)
            result?.let{
                data.realPostImage = result
            }
        }
    }

    private fun fillDefaultData(){
        // The icon path is appended after URL_GET_PATH with a 50 by 50 size request.
        val userUrl = "${GlobalValues.URL_GET_PATH}${defaultPostBean.userIcon}&width=50&height=50"
        ImageLoadHelper.init().with(context).loadToImage(userUrl,ivHead)
        tvName.text = defaultPostBean.userName
        tvLevel.text = getString(R.string.level2) + defaultPostBean.level
        tvAddress.text = defaultPostBean.address
        tvTime.text = defaultPostBean.createPostTime
        if (!TextUtils.isEmpty(defaultPostBean.postTextContent)){
            tvPostContent.visibility = View.VISIBLE
            // The stored text goes through htmlToString3 first and then unicode2String before it
            // is shown.
            tvPostContent.text = GlobalValues.unicode2String(GlobalValues.htmlToString3(defaultPostBean.postTextContent!!))
        }else{
            tvPostContent.visibility = View.GONE
        }
        // The label is the localized prefix plus the raw count string, for example the comment
        // text followed by "12".
        tvCommentNum.text = getString(R.string.comment) + defaultPostBean.commentCount
        setImage()
        setFocus()
        setLike()
    }

    private fun setImage(){
        defaultPostBean.realPostImage?.let{result ->
            val size = result.size
            // The layout depends on how many images there are. Three or six use fivPicture; any
            // other count uses the RecyclerView grid: two or four get 2 columns and the rest get
            // 3. With four images, the 2 columns and the 232dp width below make a 2 by 2 block.
            if (size==3 || size == 6){
                fivPicture.visibility = View.VISIBLE
                rcPicture.visibility = View.GONE
                fivPicture.setItemClickCallBack(object : ItemClickCallBack{
                    override fun onClick(v: View, position: Int) {
                        jumpPicDetail(position)
                    }
                })
                fivPicture.setImageData(result)
            }
            else{
                fivPicture.visibility = View.GONE
                rcPicture.visibility = View.VISIBLE
                val span = if (size==2 || size==4) 2 else 3
                val adapter = FlowerbedPostImageAdapter(this,result,FlowerbedPostImageAdapter.POTST_DETAIL)
                val manager = GridLayoutManager(context,span)
                adapter.setItemClickCallBack(object : ItemClickCallBack{
                    override fun onClick(v: View, position: Int) {
                        jumpPicDetail(position)
                    }
                })
                if (size==4){
                    val layoutParams = rcPicture.layoutParams
                    // Only the four-image case narrows the grid; the other counts keep the width
                    // set in the layout.
                    layoutParams.width= DensityUtils.dpToPx(this,232)
                    rcPicture.layoutParams = layoutParams
                }
                rcPicture.layoutManager = manager
                rcPicture.adapter = adapter
            }
        }

    }

    private fun setFocus(){
        // On the user's own post the follow button is hidden.
        if (TextUtils.equals(defaultPostBean.postUserId,GlobalValues.userLoginId)){
            btnFocused.visibility = View.GONE
        }else{
            btnFocused.visibility = View.VISIBLE
            val b = defaultPostBean.bIsFocused
            // Any value other than "1", null included, counts as not followed and shows the
            // add-subscribe label.
            if (b!="1"){
                btnFocused.isSelected = true
                btnFocused.text = getString(R.string.add_subscribe)
            }else{
                btnFocused.isSelected = false
                btnFocused.text = getString(R.string.subscribed)
            }
        }
    }

    /**
     * Following happens at once, while unfollowing first asks for confirmation through
     * showCancelDialog.
     */
    private fun judgeFocusStatus(){
        val b = defaultPostBean.bIsFocused
        if (b!="1")
            setFocusUser()
        else
            showCancelDialog()
    }

    private fun setFocusUser(){
        // The !! throws if the post has no author id.
        val id = defaultPostBean.postUserId!!
        HttpRequest.httpGet(this,SetFocusUserParam(id),object : ResponseCallBack{
            override fun onSuccess(response: String) {
                changeFocusStatus("1")
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct,errorMessage,Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showCancelDialog(){
        val text = getString(R.string.sure_not_to_follow)
        val cancel = getString(R.string.btn_cancel)
        val confirm = getString(R.string.btn_confirm)
        CommonConfirmDialog.getDialog(text,cancel,confirm)
            .setOnCallBack(object : CommonConfirmDialog.OnCallBack{
                override fun onCallBack(view: View) {
                    // Only the positive button triggers the unfollow; the cancel button does
                    // nothing.
                    if (view!!.id == R.id.btnPositive){
                        cancelFocusUser()
                    }
                }
            }).setOutCancel(false).show(supportFragmentManager)
    }

    private fun cancelFocusUser(){
        val id = defaultPostBean.postUserId!!
        HttpRequest.httpGet(this,CancelFocusUserParam(id),object : ResponseCallBack{
            override fun onSuccess(response: String) {
                changeFocusStatus("0")
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct,errorMessage,Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Shared by the follow and unfollow success paths. It stores "1" or "0", redraws the button
     * through setFocus and posts OperateFocusEvent with the author id.
     */
    private fun changeFocusStatus(status:String){
        defaultPostBean.bIsFocused = status
        setFocus()
        post(OperateFocusEvent(defaultPostBean.postUserId))
    }

    private fun setLike(){
        tvLikeNum.text = getString(R.string.like) + defaultPostBean.praiseCount
        val b = defaultPostBean.bIsPraised
        // The heart is red only when bIsPraised is "1"; any other value shows it grey.
        val resId = if (b!="1") R.drawable.btn_forum_heartpraise_grey_flowershow else R.drawable.btn_forum_heartpraise_red_flowershow
        val drawable = ContextCompat.getDrawable(this,resId)!!
        drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
        btnLike.setCompoundDrawables(drawable,null,null,null)
    }

    private fun likePost(){
        HttpRequest.httpGet(this,DashboardListItemPraiseParam(postId),object :
            ResponseCallBack {
            override fun onSuccess(response: String) {
                val result = Gson().fromJson<FlowerbedPraiseResultBean>(response,FlowerbedPraiseResultBean::class.java)
                if (result!=null){
                    changeLike(result)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct,errorMessage,Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The response gives the new count but not the new state, so the state is flipped locally. For
     * example, "0" becomes "1" after a like and "1" becomes "0" after a second tap.
     */
    private fun changeLike(result:FlowerbedPraiseResultBean){
        defaultPostBean.praiseCount = result.praiseCount
        defaultPostBean.bIsPraised = if (TextUtils.equals(defaultPostBean.bIsPraised,"1")) "0" else "1"
        setLike()
        post(OperateLikePostEvent(postId,result))
    }

    /**
     * Posts OperateFirstCommentEvent, then stores the new count and rewrites the comment label
     * with the same prefix as fillDefaultData.
     */
    fun refreshCommentNum(commentCount:String){
        post(OperateFirstCommentEvent())
        defaultPostBean.commentCount = commentCount
        tvCommentNum.text = getString(R.string.comment) + defaultPostBean.commentCount
    }

    /**
     * With a null item this writes a top-level comment with the default hint. With an item it
     * replies to that comment: the hint is its name, and sendComment uses its id as the parent.
     */
    fun showWriteCommentDialog(item: FlowerbedPostCommentBean?=null){
        val hint = if (item != null) item.name else getString(R.string.post_comment)
        WritePostCommentDialog.getDialog().setHint(hint).setOnCallBack(object : WritePostCommentDialog.OnCallBack{
            override fun onCallBack(content: String?) {
                // The !! assumes the dialog never passes null content.
                sendComment(content!!,item)
            }
        }).setOnShowAndDismissCallBack(object : WritePostCommentDialog.OnShowAndDismissCallBack{
            override fun onStatus(edt: EditText?, dismiss: Boolean) {
                showKeyBoard(edt!!,dismiss)
            }
        }).show(supportFragmentManager)
    }

    /**
     * A message with what 1 shows the keyboard after 300 ms, while any other value hides it at
     * once.
     */
    private fun showKeyBoard(edt:EditText,dismiss:Boolean){
        if (!this::manager.isInitialized){
            manager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        if (!this::mHandler.isInitialized){
            mHandler = Handler(object : Handler.Callback{
                override fun handleMessage(message: Message): Boolean {
                    if (message.what!=1){
                        manager.hideSoftInputFromWindow(edt.windowToken, 0);
                    }else{
                        manager.showSoftInput(edt, 0);
                    }
                    return false
                }
            })
        }
        // A new Message has what 0, which the handler treats as a request to hide.
        val message = Message()
        if (dismiss){
            mHandler.sendMessage(message)
        } else{
            message.what = 1
            mHandler.sendMessageDelayed(message,300)
        }
    }

    private fun sendComment(content:String,item: FlowerbedPostCommentBean?=null){
        val param = DashboardListItemSendParam()
        param.setId(defaultPostBean.postId)
        // The content is sent encoded with stringToUnicode; the id is taken from the loaded bean,
        // not from postId.
        param.setCommentInfo(GlobalValues.stringToUnicode(content))
        item?.let{
            param.setParentId(it.id)
        }
        HttpRequest.httpGet(this,param,object : ResponseCallBack{
            override fun onSuccess(response: String) {
                val result = Gson().fromJson<CommentResultBean>(response,CommentResultBean::class.java)
                result?.let{
                    // The !! throws if the response has no comment count.
                    refreshCommentNum(it.getCommentCount()!!)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct,errorMessage,Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun getUserInfo(){
        HttpRequest.httpGet(this,GetUserInfoParam(),object :
            ResponseCallBack {
            override fun onSuccess(response: String) {
                val bean = Gson().fromJson<UserInfoBean>(response,UserInfoBean::class.java)
                if (bean!=null){
                    userInfo = bean
                    // Also caches the result in GlobalValues, which initData checks before
                    // requesting again.
                    GlobalValues.userInfo = userInfo
                    fillMyUserInfo()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct,errorMessage,Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillMyUserInfo(){
        // Requests a 200 by 200 icon for the current user's avatar.
        val path = "${GlobalValues.URL_GET_PATH}${userInfo.userIcon}&width=200&height=200"
        ImageLoadHelper.init().with(this).loadToImage(path,ivMyHead)
    }

    private fun showOperatePostDialog(){
        // isSelf is passed to the dialog, and only the delete button is handled here.
        val isSelf = TextUtils.equals(defaultPostBean.postUserId,GlobalValues.userLoginId)
        OperateFlowerbedPostDialog.getDialog(isSelf).setOnCallBack(object : OperateFlowerbedPostDialog.OnCallBack{
            override fun onCallBack(v: View) {
                if (v.id == R.id.btnDeletePost){
                    showConfirmDeleteDialog()
                }
            }
        }).show(supportFragmentManager)
    }

    private fun showConfirmDeleteDialog(){
        val text = getString(R.string.confirm_delete)
        val cancel = getString(R.string.btn_cancel)
        val confirm = getString(R.string.btn_confirm)
        CommonConfirmDialog.getDialog(text,cancel,confirm)
            .setOnCallBack(object : CommonConfirmDialog.OnCallBack{
                override fun onCallBack(view: View) {
                    if (view!!.id == R.id.btnPositive){
                        deletePost()
                    }
                }
            }).setOutCancel(false).show(supportFragmentManager)
    }

    private fun deletePost(){
        HttpRequest.httpGet(this,DelTopicPostParam(postId),object : ResponseCallBack{
            override fun onSuccess(response: String) {
                // DeletePostEvent is posted before the screen closes so that other screens can
                // react.
                post(DeletePostEvent())
                onBackPressed()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct,errorMessage,Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Builds absolute URLs for all images and an xyMap entry of {0,0} for each index, then opens
     * the viewer at the tapped position. For example, three images give keys 0 to 2.
     */
    private fun jumpPicDetail(position:Int){
        val urls = ArrayList<String>()
        defaultPostBean.realPostImage!!.forEach {
            urls.add("${GlobalValues.URL_GET_PATH}$it")
        }
        val xyMap = HashMap<Int,FloatArray>()
        val size = defaultPostBean.realPostImage!!.size
        for (i in 0 until size){
            xyMap[i] = floatArrayOf(0f,0f)
        }
        val intent = Intent(this,Second2Activity::class.java)
        intent.putStringArrayListExtra("image_urls",urls)
        intent.putExtra("image_position",position)
        intent.putExtra("xyMap",xyMap)
        startActivity(intent)
    }

    /**
     * Clicks that need post data do nothing until defaultPostBean is set, while the two tab labels
     * switch pages at any time.
     */
    private val onclickListener = View.OnClickListener {
        when(it.id){
            R.id.btnBack -> onBackPressed()
            R.id.btnEdit -> if (this::defaultPostBean.isInitialized) { showOperatePostDialog() }
            R.id.btnFocused -> if (this::defaultPostBean.isInitialized) { judgeFocusStatus() }
            R.id.ivHead -> if (this::defaultPostBean.isInitialized) { UserDetailAct.start(this,defaultPostBean.postUserId!!) }
            R.id.tvCommentNum -> selectComment()
            R.id.tvLikeNum -> selectLike()
            R.id.btnWriteComment -> if (this::defaultPostBean.isInitialized) { showWriteCommentDialog() }
            R.id.btnLike -> if (this::defaultPostBean.isInitialized) { likePost() }
        }
    }
}
