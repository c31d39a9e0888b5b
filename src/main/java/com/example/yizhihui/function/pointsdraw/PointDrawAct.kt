/*
 * Shows a grid of prizes fetched from the server and runs a draw paid with free chances or points.
 * The highlight animates around the grid and stops on the prize the server picked, then a result
 * dialog offers sharing, a shipping address or another draw. Control runs from getData to
 * fillData, then from a button tap through judgeCanDraw, getPointDraw, getChosenPrize, pointDraw
 * and delayShowDialog to showDrawResultDialog. The fields list, drawData, drawResult, aimNum and
 * isDrawing carry state between these steps. Sharing runs getActivityShot, getDialogShot,
 * mergeBitmap and showShareDialog in that order.
 */
package com.example.yizhihui.function.pointsdraw

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.bean.DrawPrizeBean
import com.example.yizhihui.bean.DrawResultBean
import com.example.yizhihui.event.UpdateProfilePointsActEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.adapter.PointDrawAdapter
import com.example.yizhihui.function.dialog.CommonDrawDialog
import com.example.yizhihui.function.dialog.ShareBottomDialog
import com.example.yizhihui.function.profile.ProfileInviteUserActivity
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.DrawActionParam
import com.example.yizhihui.param.GetDrawPriceListParam
import com.example.yizhihui.utils.ScreenShotUtil
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import kotlinx.android.synthetic.main.act_points_draw.*

class PointDrawAct : ToolBarActivity() {
    // initRecycler hands this same instance to the adapter, so fillData edits it in place rather
    // than replacing it, and the adapter sees the new items.
    private lateinit var list: ArrayList<DrawPrizeBean.PriceListBean>
    private lateinit var pointDrawAdapter: PointDrawAdapter
    // Set only after a successful fetch, so readers must check isInitialized first, as
    // judgeCanDraw does.
    lateinit var drawData: DrawPrizeBean
    lateinit var commonDrawDialog: CommonDrawDialog
    private lateinit var drawResult: DrawResultBean
    // Set when a draw request starts. Cleared when the request fails, when the prize id is not
    // found in the list, or when the result dialog appears. This blocks overlapping requests and
    // animations.
    private var isDrawing = false
    // Index in list of the prize the server returned, or -1 when no item's id matches.
    private var aimNum = 0
    // Number of full laps the highlight makes before stopping on the prize.
    private val REPEAT_NUM = 4
    // Number of cells the highlight cycles through; positions run 0 to 8.
    private val GRID_NUM = 9


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_points_draw)
        super.onCreate(savedInstanceState)
        // initView runs first because it creates list and the adapter, which the fetch callback in
        // initData fills.
        initView()
        initData()
    }

    private fun initView() {
        val title = getString(R.string.point_draw)
        setTitle(title)
        setOnclickListener(
            onClickListener, *arrayOf(
                btnPointsDraw,
                btnInviteFriend,
                btnMyPrize
            )
        )
        initRecycler()
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        val param = GetDrawPriceListParam()
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val bean = Gson().fromJson(response, DrawPrizeBean::class.java)
                if (bean != null) {
                    drawData = bean
                    fillData()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@PointDrawAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillData() {
        // An empty or null prize list from the server leaves the prizes already shown unchanged.
        drawData.priceList?.run {
            if (isNotEmpty()) {
                list.clear()
                list.addAll(this)
                pointDrawAdapter.notifyDataSetChanged()
            }
        }
        tvFreeChanges.text = String.format(
            getString(R.string.you_have_times_free_changes),
            drawData.freeDrawCount
        )
        // While free draws remain, the button reads as a free draw; otherwise it shows the point
        // cost per draw.
        if (drawData.freeDrawCount!!.toInt() > 0) btnPointsDraw.text =
            getString(R.string.free_draw) else btnPointsDraw.text =
            String.format(getString(R.string.points_draw), drawData.drawCost)
    }

    private fun initRecycler() {
        list = ArrayList()
        // Rows are centred and wrap, so the prize cells lay out as a grid.
        val manager = FlexboxLayoutManager(this)
        manager.flexDirection = FlexDirection.ROW
        manager.justifyContent = JustifyContent.CENTER
        manager.alignItems = AlignItems.FLEX_START
        rcPointsDraw.layoutManager = manager
        pointDrawAdapter =
            PointDrawAdapter(this, list)
        rcPointsDraw.adapter = pointDrawAdapter
    }

    private fun judgeCanDraw() {
        // Taps before the prize data has loaded do nothing.
        if (!this@PointDrawAct::drawData.isInitialized) return
        if (drawData.freeDrawCount!!.toInt() > 0) {
            getPointDraw()
            return
        }
        // Integer division checks for at least one affordable draw: 250 points at cost 100 gives 2
        // and draws, while 50 points gives 0 and falls through to the dialog.
        if (drawData.point!!.toInt() / drawData.drawCost!!.toInt() > 0) {
            getPointDraw()
            return
        }
        showDrawUnAble()
    }

    // Tells the user points are short and its button opens the invite-user screen.
    private fun showDrawUnAble() {
        commonDrawDialog = CommonDrawDialog.getDialog(
            getString(R.string.insufficient_points),
            getString(R.string.your_points_are_insufficient_do_task_to_get_points)
        ).setPositive(
            getString(R.string.i_want_to_earn_points),
            CommonDrawDialog.DEFAULTE
        ).setOnCallBack(object : CommonDrawDialog.OnCallBack {
            override fun onCallBack(view: View, type: Int) {
                commonDrawDialog.dismiss()
                //跳转至我的——》邀请新用户
                val intent = Intent(this@PointDrawAct, ProfileInviteUserActivity::class.java)
                this@PointDrawAct.startActivity(intent)
            }
        })
        commonDrawDialog.show(supportFragmentManager)
    }

    private fun getPointDraw() {
        if (isDrawing) return
        isDrawing = true
        val param = DrawActionParam()
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // drawResult must be set before getChosenPrize reads it. The event is then posted
                // so other screens can refresh their point totals.
                drawResult = Gson().fromJson(response, DrawResultBean::class.java)
                getChosenPrize()
                post(UpdateProfilePointsActEvent())
            }

            override fun onFail(code: Int, errorMessage: String) {
                isDrawing = false
                Toast.makeText(this@PointDrawAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun getChosenPrize() {
        val priceId: String? = drawResult.priceId
        aimNum = -1
        for (i in 0 until list.size) {
            // TextUtils.equals compares the ids without failing on null.
            if (TextUtils.equals(priceId, list[i].id)) {
                aimNum = i
                break
            }
        }
        // Starts the animation only when the prize is in the grid; otherwise it releases the draw
        // lock so the user can try again.
        if (aimNum != -1) pointDraw() else isDrawing = false
    }


    private fun pointDraw() {
        // Example: with aimNum 5 the total is 4*9+5 = 41. Values run 0..41 and value % 9 makes
        // four full laps before landing on cell 5. The accelerate-decelerate interpolator slows
        // the last steps.
        val totalNum = REPEAT_NUM * GRID_NUM + aimNum
        ValueAnimator.ofInt(0, totalNum).apply {
            duration = 4000
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                pointDrawAdapter.setPosition(value % GRID_NUM)
                // Only the final value equals totalNum, so the result dialog is scheduled when the
                // highlight stops.
                if (value == totalNum) {
                    delayShowDialog()
                }
            }
        }.start()
    }

    private fun delayShowDialog() {
        // The one-second pause leaves the final cell visible before the dialog covers it.
        Handler().postDelayed({
            showDrawResultDialog()
        }, 1000)
    }

    private fun showDrawResultDialog() {
        isDrawing = false
        // Refreshes free draws and points after the draw. The fetch is asynchronous, so
        // list[aimNum] below still reads the list the animation used.
        getData()
        val bean = list[aimNum]
        var desc: String? = null
        var name: String
        var icon: Any? = null
        // For type "1", a positive point amount counts as a win and zero as a consolation. Type
        // "2" is always a win, and any other type gets the thank-you text.
        when (bean.type) {
            "1" -> {
                desc = if (bean.point!!.toInt() > 0) getString(R.string.congratulation_to_get)
                else getString(R.string.thank_you_for_participation)
            }
            "2" -> desc = getString(R.string.congratulation_to_get)
            else -> desc = getString(R.string.thank_you_for_participation)
        }
        name = bean.name!!
        commonDrawDialog = CommonDrawDialog.getDialog(desc, name)
        // Buttons depend on the result: a points win offers a screenshot share, zero points offers
        // another draw, and type "2" offers a share plus a shipping address. Other types get no
        // icon and no positive button here.
        when (bean.type) {
            "1" -> {
                if (bean.point!!.toInt() > 0) {
                    icon = R.drawable.icon_me_goldcoin_nosignin
                    commonDrawDialog.setPositive(
                        getString(R.string.screenshot_sharing),
                        CommonDrawDialog.SCREEN_SHOT
                    )
                } else {
                    icon = R.drawable.icon_me_thanks
                    commonDrawDialog.setPositive(
                        getString(R.string.draw_again),
                        CommonDrawDialog.DRAW_AGAIN
                    )
                }
            }
            "2" -> {
                // Builds the image URL from the prize's image id, asking for a 300x300 size.
                icon =
                    GlobalValues.URL_GET_PATH + bean.image_id + "&width=300&height=300"
                commonDrawDialog.setPositive(
                    getString(R.string.screenshot_sharing),
                    CommonDrawDialog.SCREEN_SHOT
                ).setNegativeText(
                    getString(R.string.shipping_address),
                    CommonDrawDialog.SHIPPING_ADDRESS
                )
            }
        }
        // The icon is either a drawable resource id or a URL string.
        if (icon != null) commonDrawDialog.setImage(icon)
        commonDrawDialog.setOnCallBack(object : CommonDrawDialog.OnCallBack {
            override fun onCallBack(view: View, type: Int) {
                // The dialog stays open for a screenshot so it can be captured; the capture chain
                // dismisses it afterwards. Every other button just dismisses it.
                if (type == CommonDrawDialog.SCREEN_SHOT) {
                    getActivityShot()
                } else if (type == CommonDrawDialog.SHIPPING_ADDRESS) {
                    hideDialog()
                    jumpAddress()
                } else {
                    hideDialog()
                }
            }
        }).setOutCancel(false).show(supportFragmentManager)
    }

    private fun hideDialog() {
        // Guards against dismissing before any dialog has been created.
        if (this@PointDrawAct::commonDrawDialog.isInitialized) commonDrawDialog.dismiss()
    }

    private fun jumpAddress() {
        val bundle = Bundle()
        // Passes the order id from the latest draw result, along with entry type 2, to the address
        // screen.
        bundle.putString("PRIZE_ORDER_ID", drawResult.orderId)
        bundle.putInt("ENTER_TYPE", 2)
        AddressAct.start(this, bundle)
    }

    private fun getActivityShot() {
        // Captures the activity's content view; if no bitmap comes back, the dialog is simply
        // closed.
        ScreenShotUtil.screenShot(this,
            window.decorView.findViewById(android.R.id.content),
            object : ScreenShotUtil.OnScreenShotResult {
                override fun onResult(bitmap: Bitmap?) {
                    if (bitmap != null) getDialogShot(bitmap) else hideDialog()
                }
            })
    }

    private fun getDialogShot(actBitmap: Bitmap) {
        // Captures the dialog's own view separately. The two images are merged only when this
        // capture succeeds, and the dialog is hidden either way.
        ScreenShotUtil.getShotBeforeO(
            commonDrawDialog.rootView,
            object : ScreenShotUtil.OnScreenShotResult {
                override fun onResult(bitmap: Bitmap?) {
                    if (bitmap != null) mergeBitmap(actBitmap, bitmap)
                    hideDialog()
                }
            })

    }

    // Layers the activity shot under a black_80 overlay, then draws the dialog centred and the
    // barcode image centred horizontally 70 px above the bottom edge.
    private fun mergeBitmap(actBitmap: Bitmap, dialogBitmap: Bitmap) {

        val logoBitmap = BitmapFactory.decodeResource(
            resources,
            R.drawable.gardsen_barcode
        )

        val bmpWidth = actBitmap.width
        val bmpHeight = actBitmap.height
        val dialogWidth = dialogBitmap.width
        val dialogHeight = dialogBitmap.height
        val logoWidth = logoBitmap.width
        val logoHeight = logoBitmap.height

        // The output takes the activity shot's size. Example: in a 1080x1920 shot, an 800x600
        // dialog is drawn at (140, 660).
        val bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(actBitmap, 0f, 0f, null)
        canvas.drawColor(ContextCompat.getColor(this, R.color.black_80))
        canvas.drawBitmap(
            dialogBitmap,
            1.0f * (bmpWidth - dialogWidth) / 2,
            1.0f * (bmpHeight - dialogHeight) / 2,
            null
        )
        canvas.drawBitmap(
            logoBitmap,
            1.0f * (bmpWidth - logoWidth) / 2,
            1.0f * bmpHeight - logoHeight - 70,
            null
        )
        canvas.save()
        canvas.restore()
        showShareDialog(bitmap)
    }

    private fun showShareDialog(bitMap: Bitmap) {
        // The closure keeps the merged bitmap for whichever share option the user picks.
        ShareBottomDialog.getDialog().setOnCallBack(PointDrawActShowShareDialogClosure(bitMap))
            .show(supportFragmentManager)
    }


    // A single listener serves all three buttons registered in initView, telling them apart by
    // view id.
    val onClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btnPointsDraw -> {
                    judgeCanDraw()
                }
                R.id.btnInviteFriend -> {
                    //跳邀请好友
                    val intent = Intent(context, ProfileInviteUserActivity::class.java)
                    startActivity(intent)
                }
                R.id.btnMyPrize -> MyPrizeAct.start(this@PointDrawAct, MyPrizeAct.PRIZE)
            }
        }
    }


    companion object {
        /**
         * Entry point for opening this screen from any Context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, PointDrawAct::class.java))
        }
    }
}
