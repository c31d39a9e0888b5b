/*
 * Shows a points-task screen: on creation it fetches the user's task state with
 * GetPointsTaskParam, and fillData fills in the avatar, level, points and per-task counters,
 * setting a finished flag for each task whose completed count reaches its limit. Each task button
 * checks its flag and toasts the limit message if it is set. Otherwise it stores a quest id in
 * GlobalValues.gQuestId and either reports it at once (check-in), opens another screen (post,
 * invite), or posts JumpItemEvent and clears the tracked activities. A HandlePointsTaskEvent
 * triggers refreshCurUI, which sends the stored quest id, clears it, reloads the task data and
 * posts UpdateProfilePointsActEvent, so gQuestId is the shared state linking a button press to
 * that later report.
 */
package com.example.yizhihui.function.profile

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.bean.PointsTaskBean
import com.example.yizhihui.event.HandlePointsTaskEvent
import com.example.yizhihui.event.JumpItemEvent
import com.example.yizhihui.event.UpdateProfilePointsActEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.main.ChoseXiuOrWenActivity
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.GetPointsTaskParam
import com.example.yizhihui.param.SetDoQuestParam
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_points_task.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PointsTaskActivity : BaseActivity() {
    private val TAG = "PointsTaskActivity"
    /**
     * These flags are only ever set to true, by fillData when a task's completed count reaches its
     * limit; nothing here resets them, so a task stays blocked for the rest of this activity
     * instance.
     */
    private var bFinishedCheckIn: Boolean = false
    private var bFinishedPublishPost: Boolean = false
    private var bFinishedWritePlantNote: Boolean = false
    private var bFinishedShareNote: Boolean = false
    private var bFinishedInviteUser: Boolean = false
    private val tipMsg = "今日任务已达上限"

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_points_task)
        super.onCreate(savedInstanceState)

        // Registration must happen before any HandlePointsTaskEvent is posted, or onReceivedEvent
        // never runs for it.
        registerEventBus()

        initViewAndEvent()
        initData()

        //将该Activity加入网关
        DeleteActivityApplication.addActivity(this)
    }

    /**
     * Any HandlePointsTaskEvent, whatever it carries, reports the quest id currently held in
     * GlobalValues.gQuestId, including one set before another screen was opened, such as "2" for
     * ChoseXiuOrWenActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: HandlePointsTaskEvent) {
        refreshCurUI()
    }


    /**
     * Every listener here is this activity, so all taps are routed through the onClick override
     * below.
     */
    private fun initViewAndEvent() {
        iv_tool_back.setOnClickListener(this)
        iv_check_in_ok_or_not.setOnClickListener(this)           //签到
        iv_publish_post_ok_or_not.setOnClickListener(this)      //发布种植帖
        iv_write_plant_note_ok_or_not.setOnClickListener(this)  //记录种植笔记
        iv_share_plant_note_ok_or_not.setOnClickListener(this)  //分享种植笔记
        iv_go_to_invite_user.setOnClickListener(this)            //邀请好友
    }

    private fun initData() {
        getPointsTaskData()
    }

    override fun onClick(v: View) {
        // BaseActivity's handling runs first; ids not listed fall into the empty else branch.
        super.onClick(v)

        when (v.id) {
            R.id.iv_tool_back                  //返回键
            -> finish()
            R.id.iv_check_in_ok_or_not         //签到
            -> checkInOkOrNot()
            R.id.iv_publish_post_ok_or_not     //发布种植帖
            -> publishPostOkOrNot()
            R.id.iv_write_plant_note_ok_or_not //记录种植笔记
            -> writePlantNoteOkOrNot()
            R.id.iv_share_plant_note_ok_or_not //分享种植笔记
            -> shareNoteOkOrNot()
            R.id.iv_go_to_invite_user          //邀请好友
            -> inviteUserOkOrNot()
            else -> {
            }
        }
    }

    //刷新当前UI
    private fun refreshCurUI() {
        // The request carries whatever gQuestId holds when this runs, whether it was set by a
        // button here or left over from another screen.
        val param = SetDoQuestParam()
        param.questId = GlobalValues.gQuestId
        com.example.yizhihui.httpUtils.HttpRequest.httpGet(
            this@PointsTaskActivity,
            param,
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    // Only quest ids "1" and "2" show a points toast, passing 10 and 20; ids "3"
                    // to "5" are reported without a toast here.
                    if(GlobalValues.gQuestId == "1"){
                        GlobalValues.showPointsToast("1", 10)
                    }else if(GlobalValues.gQuestId == "2"){
                        GlobalValues.showPointsToast("2", 20)
                    }

                    // Clearing after success keeps a later event from reporting the same quest
                    // twice; onFail leaves the id set, so the next HandlePointsTaskEvent sends it
                    // again.
                    GlobalValues.gQuestId = ""
                    // Reloading re-runs fillData so the counters and finished flags reflect the
                    // server's updated counts.
                    getPointsTaskData()
                    post(UpdateProfilePointsActEvent())
                }

                override fun onFail(
                    code: Int,
                    errorMessage: String
                ) {
                    Toast.makeText(
                        this@PointsTaskActivity,
                        errorMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    //签到
    private fun checkInOkOrNot(){
        if (bFinishedCheckIn) {
            Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // Check-in is the one task reported immediately, without waiting for another screen or
        // event.
        GlobalValues.gQuestId = "1"
        refreshCurUI()
    }

    //发布种植贴
    private fun publishPostOkOrNot() {
        if (bFinishedPublishPost) {
            Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // The id stays set while ChoseXiuOrWenActivity is open; the report happens only when a
        // HandlePointsTaskEvent later reaches refreshCurUI.
        GlobalValues.gQuestId = "2"
        //回帖  发布帖
        startActivity(Intent(this, ChoseXiuOrWenActivity::class.java))
    }

    //记录种植笔记
    private fun writePlantNoteOkOrNot(){
        if (bFinishedWritePlantNote) {
            Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // Tasks "3" and "4" leave this screen through postMsg rather than by starting an activity.
        GlobalValues.gQuestId = "3"
        postMsg()
    }

    //分享种植笔记
    private fun shareNoteOkOrNot(){
        if (bFinishedShareNote) {
            Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT)
                .show()
            return
        }
        GlobalValues.gQuestId = "4"
        postMsg()
    }

    //邀请好友
    private fun inviteUserOkOrNot(){
        if (bFinishedInviteUser) {
            Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT)
                .show()
            return
        }
        GlobalValues.gQuestId = "5"
        startActivity(Intent(this, ProfileInviteUserActivity::class.java))
    }

    private fun postMsg() {
        // The clear also removes this activity, since onCreate added it to
        // DeleteActivityApplication.
        post(JumpItemEvent())
        //清空网关中的Activity
        DeleteActivityApplication.clearActivity()
    }

    private fun getPointsTaskData() {
        com.example.yizhihui.httpUtils.HttpRequest.httpGet(
            this@PointsTaskActivity,
            GetPointsTaskParam(),
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    Log.i(TAG, "onSuccess: " + response)
                    // An empty response makes Gson return null, which is skipped instead of
                    // reaching fillData.
                    val bean = Gson().fromJson(response, PointsTaskBean::class.java)
                    if (bean != null) {
                        fillData(bean)
                    }
                }

                override fun onFail(
                    code: Int,
                    errorMessage: String
                ) {
                    Toast.makeText(
                        this@PointsTaskActivity,
                        errorMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    private fun fillData(data: PointsTaskBean) {
        // Any exception, such as a null list, a null count or a count string toInt cannot parse,
        // is caught and printed; views not yet filled stay as they were and the flags keep their
        // previous values.
        try {
            // The avatar is requested at 100x100 by appending size parameters to the head image
            // id, then shaped by optCircle.
            Glide.with(this)
                .load(GlobalValues.URL_GET_PATH + data.headImageId + "&width=100&height=100")
                .apply(GlobalValues.optCircle)
                .into(iv_user_image)
            tv_level.text = "LV" + data.level
            tv_points_total.text = "累计积分：" + data.pointsHistory
            tv_points_available.text = "可用积分：" + data.points

            //每日的任务
            for (i in 0 until data.listDaily!!.size) {
                val dailyBean = data.listDaily!![i]
                // Only ids "1" to "4" are matched; a null entry or any other id falls through and
                // is ignored.
                when (dailyBean?.id) {
                    "1" -> {
                        tv_name1.text = dailyBean.name
                        tv_points1.text = dailyBean.point + "积分"
                        tv_has_finished_count.text = dailyBean.completedCount
                        tv_total1.text = "/" + dailyBean.limitCount
                        //如果完成的数量 >= 要完成的数量 表示签到任务已完成
                        if (dailyBean.completedCount!!.toInt() >= dailyBean.limitCount!!.toInt()) {
                            // For example, completedCount "3" and limitCount "2" give 3 >= 2, so
                            // the flag is set and the counter text is replaced by "2", showing
                            // "2/2" rather than "3/2".
                            bFinishedCheckIn = true
                            iv_check_in_ok_or_not.setImageResource(R.mipmap.btn_me_completed3x)
                            tv_has_finished_count.text = dailyBean.limitCount
                        }
                    }
                    "2" -> {
                        tv_name2.text = dailyBean.name
                        // Unlike the other tasks, this points label ends in "积分x3".
                        tv_points2.text = dailyBean.point + "积分x3"
                        tv_publish_post_has_finished_count.text = dailyBean.completedCount
                        tv_total2.text = "/" + dailyBean.limitCount
                        if (dailyBean.completedCount!!.toInt() >= dailyBean.limitCount!!.toInt()) {
                            bFinishedPublishPost = true
                            iv_publish_post_ok_or_not.setImageResource(R.mipmap.btn_me_completed3x)
                            tv_publish_post_has_finished_count.text = dailyBean.limitCount
                        }
                    }
                    "3" -> {
                        tv_name3.text = dailyBean.name
                        tv_points3.text = dailyBean.point + "积分"
                        tv_write_plant_note_has_finished_count.text = dailyBean.completedCount
                        tv_total3.text = "/" + dailyBean.limitCount
                        if (dailyBean.completedCount!!.toInt() >= dailyBean.limitCount!!.toInt()) {
                            bFinishedWritePlantNote = true
                            iv_write_plant_note_ok_or_not.setImageResource(R.mipmap.btn_me_completed3x)
                            tv_write_plant_note_has_finished_count.text = dailyBean.limitCount
                        }
                    }
                    "4" -> {
                        tv_name4.text = dailyBean.name
                        tv_points4.text = dailyBean.point + "积分"
                        tv_share_plant_note_has_finished_count.text = dailyBean.completedCount
                        tv_total4.text = "/" + dailyBean.limitCount
                        if (dailyBean.completedCount!!.toInt() >= dailyBean.limitCount!!.toInt()) {
                            bFinishedShareNote = true
                            iv_share_plant_note_ok_or_not.setImageResource(R.mipmap.btn_me_completed3x)
                            tv_share_plant_note_has_finished_count.text = dailyBean.limitCount
                        }
                    }
                }
            }

            //长期的任务
            for (i in 0 until data.listOther!!.size) {
                val otherBean = data.listOther!![i]
                when (otherBean?.id) {
                    "5" -> {
                        tv_name5.text = otherBean.name
                        tv_points5.text = otherBean.point + "积分"
                        // The long-term invite task has no counter views; only its name, its
                        // points and the finished flag with its icon are updated.
                        if (otherBean.completedCount!!.toInt() >= otherBean.limitCount!!.toInt()) {
                            bFinishedInviteUser = true
                            iv_go_to_invite_user.setImageResource(R.mipmap.btn_me_completed3x)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object
}
