/*
 * Runs the last stage of adding a flower box, in which the phone sends Wi-Fi credentials and the
 * user id to the box and waits for the server to confirm it. initData starts a background loop
 * that scans for the box's network and switches to it. On success, that loop starts
 * EsptouchAsyncTask4 and the step-2 countdown. When the task succeeds, it stores the returned id,
 * switches back to the user's Wi-Fi and posts IsUserIdAndGatewayMatchedEvent. That event starts
 * TimeCount, which polls the server every five seconds, and also starts the step-3 countdown.
 * Worker threads share nCount and post Runnables that render it and show failures at zero.
 */
package com.example.yizhihui.function.gatewaysensor

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.View
import com.example.yizhihui.R
import com.example.yizhihui.configgateway.EsptouchTask
import com.example.yizhihui.configgateway.IEsptouchListener
import com.example.yizhihui.configgateway.IEsptouchResult
import com.example.yizhihui.configgateway.IEsptouchTask
import com.example.yizhihui.configgateway.util.ByteUtil
import com.example.yizhihui.event.IsUserIdAndGatewayMatchedEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.function.profile.MyDeviceAct
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.MatchUserAndGatewayParam
import com.example.yizhihui.utils.WifiUtil
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.android.synthetic.main.activity_gw_add_step3.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描    述：这是添加网关确认该网关属性，倒计时的activity
 */
class GwAddStep3Activity : ToolBarActivity() {
    private val TAG = "GwAddStep3"
    /**
     * Filled from intent extras in initData; they stay empty when an extra is missing.
     */
    private var mBssid = ""
    private var mSsidNotEdit = ""
    private var mSsidEdit = ""
    private var mPwd = ""
    /**
     * Set by initTask and cleared in onPostExecute; each back button and onDestroy cancel it.
     */
    private var mTask: EsptouchAsyncTask4? = null
    private var mHandler: Handler? = null
    private var mThread:Thread? = null

    /**
     * Created only when the match event arrives, which is why onDestroy checks isInitialized
     * before cancelling it.
     */
    private lateinit var mHandlerTimer: TimeCount
    private var bIsStopStep3 = false
    /**
     * These texts are also the screen state: reconnectOrAddSensor compares the commit button's
     * current text against them to decide where to go.
     */
    private val COMMET_TEXT_TIP_RECONNECT = "重新连接"
    private val COMMET_TEXT_TIP_ADD_SENSOR = "添加花棒"
    /**
     * Failure code read by configResultUI: 3 means the phone never joined the box's network, 4
     * means step 2 hit zero, and 5 means the server never confirmed; any other value shows the
     * generic timeout text.
     */
    private var mCurFailedReason = 1

    // 添加花盒第一步 配置邻居节点wifi网络
    private val STEP1 = 1
    // 添加花盒第二步 配置花盒连接网络
    private val STEP2 = 2
    // 添加花盒第三步
    private val STEP3 = 3

    /**
     * Countdown lengths in seconds, copied into nCount when each stage starts.
     */
    private val TIME_STEP1 = 60
    private val TIME_STEP2 = 60
    private val TIME_STEP3 = 30

    // 当前操作状态  STEP1 STEP2 STEP3
    private var mCurOperStep = STEP1

    /**
     * Result of the most recent server request: -1 means no answer yet, 1 means success and 3
     * means failure.
     */
    private var mHttpRetVal = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_gw_add_step3)
        super.onCreate(savedInstanceState)
        registerEventBus()
        initData()
        initViewAndEvent()
    }

    override fun onDestroy() {
        // mHandlerTimer is lateinit, so calling cancel() before the event arrives would throw.
        if (::mHandlerTimer.isInitialized) mHandlerTimer.cancel()
        // These flags end the countdown loops on their next check, so the threads stop posting to
        // a destroyed screen.
        bIsStopStep3 = true
        isCloseShowTime = true
        mTask?.cancelEsptouch()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: IsUserIdAndGatewayMatchedEvent) {
        // A 30 s timer with 5 s ticks, so about six server polls are sent before onFinish decides
        // the outcome.
        mHandlerTimer = TimeCount((30 * 1000).toLong(), 5 * 1000)
        mHandlerTimer.start()

        startStep3Thread()
    }

    /**
     * Counts from TIME_STEP3 down once per second and posts mRunnable3 to refresh the step-3
     * label. It ends when nCount drops below zero or bIsStopStep3 is set by a confirmed match or
     * onDestroy.
     */
    private fun startStep3Thread() {
        try {
            nCount = TIME_STEP3
            object : Thread() {
                override fun run() {
                    while (!bIsStopStep3) {
                        try {
                            nCount--
                            if (nCount < 0) break
                            mDelayHandler3.post(mRunnable3)
                            sleep(1000)
                        } catch (e: Exception) {
                            Log.e(TAG, "run: ${e.printStackTrace()}, ${e.message}")
                        }

                    }
                }
            }.start()
        } catch (e: Exception) {
            Log.e(TAG, "changeWifi: ${e.printStackTrace()}")
        }
    }

    private fun initViewAndEvent() {
        iv_back.setOnClickListener(this)
        tv_add_gw_back.setOnClickListener(this)
        tv_add_gw_commit.setOnClickListener(this)
    }

    /**
     * Missing extras keep their empty defaults. The Wi-Fi switch at the end runs on its own
     * thread, so onCreate returns right away.
     */
    private fun initData() {
        setTitle("添加花盒 2/2")
        val ssidNotEdit: String? = intent.getStringExtra("wifi_ssid_edit_not")
        if (ssidNotEdit != null) {
            mSsidNotEdit = ssidNotEdit
        }
        val ssidEdit: String? = intent.getStringExtra("wifi_ssid_edit")
        if (ssidEdit != null) {
            mSsidEdit = ssidEdit
        }
        val pwd: String? = intent.getStringExtra("wifi_pwd_edit")
        if (pwd != null) {
            mPwd = pwd
        }
        val bssid: String? = intent.getStringExtra("wifi_bssid")
        if (bssid != null) {
            mBssid = bssid
        }
        Log.i(TAG,"initData: ssidNotEdit=$mSsidNotEdit, ssidEdit=$mSsidEdit, bssid=$mBssid")

        changeWifi("Huajiang_2020", "12345678")
    }

    /**
     * All six values are passed as byte arrays because doInBackground reads them by position 0 to
     * 5; changing the order here breaks its parsing.
     */
    private fun initTask() {
        val apSsid = ByteUtil.getBytesByString(mSsidEdit)

        val apBssid = ByteUtil.getBytesByString(mBssid)
        val apPassword = ByteUtil.getBytesByString(mPwd)
        // Parsed in doInBackground as the number of results to wait for; "1" becomes 1.
        val taskResultCountStr = ByteUtil.getBytesByString("1")
        val isSsidHiddenByte = ByteUtil.getBytesByString("1")

        // 用户id
        val userIdBytes = ByteUtil.getBytesByString(GlobalValues.userLoginId)

        // 取消当前的后台任务，这是关键
        if (mTask !== null) mTask!!.cancelEsptouch()

        // The new task holds the activity weakly, so a finished screen is not kept alive by it.
        mTask = EsptouchAsyncTask4(this)
        mTask!!.execute(
            apSsid,
            apBssid,
            apPassword,
            taskResultCountStr,
            isSsidHiddenByte,
            userIdBytes
        )
    }

    /**
     * Asynchronous: the callback only sets mHttpRetVal, and TimeCount reads it on a later tick or
     * in onFinish.
     */
    private fun matchUserAndGateway() {
        val param = MatchUserAndGatewayParam()

        param.gatewayId = GlobalValues.gwIdFromHardware
        HttpRequest.httpGet(this@GwAddStep3Activity, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                Log.i(TAG, "onSuccess: $response")
                mHttpRetVal = 1
            }

            override fun onFail(code: Int, errorMessage: String) {
                Log.i(TAG, "onFail: code = $code, errMsg = $errorMessage")
                mHttpRetVal = 3
            }
        })

    }

    /**
     * 配网结果 UI显示
     * @param retVal 0:成功, 1:失败
     */
    private fun configResultUI(retVal: Int) {
        // 切换回原来的wifi
        changeWifi2(mSsidNotEdit, mPwd)

        // Hides the progress rows and shows the result panel. This is reached from the runnables,
        // onPostExecute and TimeCount, all on the main thread.
        line_add_gw_in_process.visibility = View.GONE
        line_add_gw_result.visibility = View.VISIBLE
        line_add_gw.background  = resources.getDrawable(R.drawable.shape_bkg_white)

        // 0 selects success and turns the commit button into "add sensor"; 1 selects failure and
        // turns it into "reconnect". Other values change only the panels and the background.
        if (retVal == 0) {
            iv_add_gw_result_image.setImageResource(R.mipmap.icon_me_completesuccess3x)
            tv_add_gw_result.text = "添加花盒成功"
            tv_add_gw_commit.text = COMMET_TEXT_TIP_ADD_SENSOR
        } else if (retVal == 1) {
            iv_add_gw_result_image.setImageResource(R.mipmap.icon_me_completefailed3x)
            tv_add_gw_result.text = "连接失败"
            tv_add_gw_commit.text = COMMET_TEXT_TIP_RECONNECT

            when (mCurFailedReason) {
                3 -> tv_add_gw_result_tip.text = "原因：手机连接花盒失败\n\n提示：1.请开启手机定位服务\n2.请重启花盒，确保花盒指示灯急促闪烁状态"
                4 -> tv_add_gw_result_tip.text = "原因：花盒连接网络失败\n请确保您的路由器wifi密码正确\n或路由器wifi属于2.4G频段"
                5 -> tv_add_gw_result_tip.text = "原因：配置花盒超时\n请重启花盒，确保花盒指示灯急促闪烁状态"
                else -> tv_add_gw_result_tip.text = "原因：配置花盒超时\n" +
                        "请重启花盒，确保花盒指示灯急促闪烁状态。"
            }
        }
    }

    /**
     * isCloseShowTime stops the showConfigSecond loop, and nCount is the shared countdown that
     * every worker thread decrements and every runnable displays.
     */
    private var isCloseShowTime = false
    private var nCount = 60
    private val mDelayHandler = Handler()
    /**
     * Resets nCount from mCurOperStep, so mCurOperStep must be set before the call; changeWifi
     * sets STEP2 just before. Each second it posts mRunnable, which shows the value and handles
     * zero.
     */
    private fun showConfigSecond(second: Int) {
        if (mCurOperStep == STEP1) {
            nCount = TIME_STEP1
        } else if (mCurOperStep == STEP2) {
            nCount = TIME_STEP2
        } else if (mCurOperStep == STEP3) {
            nCount = TIME_STEP3
        }

        object : Thread() {
            override fun run() {
                // With nCount starting at 60, the loop posts 59 down to 0 and then exits because
                // nCount is no longer at least 1.
                while (!isCloseShowTime && nCount >= 1) {
                    try {
                        nCount--
                        mDelayHandler.post(mRunnable)
                        sleep(1000)
                    } catch (e: Exception) {
                        Log.e(TAG, "run: ${e.printStackTrace()}")
                    }
                }

                // Re-arms the flag so that a later countdown is not stopped at once by an old
                // close request.
                isCloseShowTime = false
            }
        }.start()
    }

    private val mDelayHandler2 = Handler()
    /**
     * Retries once per second until the switch succeeds, the activity finishes or nCount runs out.
     * Each pass scans, and only when the target network shows up in the results does it try to
     * connect.
     */
    private fun changeWifi(wifiName: String, wifiPwd: String) {
        try {
            var bIsStop = false
            // Shared with mRunnable2, which reports failure code 3 when this countdown reaches 0.
            nCount = TIME_STEP1

            object : Thread() {
                override fun run() {
                    while (!bIsStop && !isFinishing) {
                        try {
                            val wifiManager =
                                applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            val configs = wifiManager.configuredNetworks // 得到配置好的网络连接
                            // scanResults may still hold the previous scan, so the network can
                            // first appear on a later pass.
                            wifiManager.startScan()
                            var list = wifiManager.scanResults

                            for (i in list.indices) {
                                val sr = list[i]
                                if ("Huajiang_2020" == sr.SSID) {
                                    WifiUtil.getIns().init(applicationContext)
                                    val isOk = WifiUtil.getIns().changeToWifi("$wifiName", "$wifiPwd")
                                    if (isOk) {
                                        Log.i(TAG, "run: changeToWifi() ok. ")
                                        // Stops this loop and moves to step 2: start the config
                                        // task, then restart nCount through showConfigSecond with
                                        // the STEP2 length.
                                        bIsStop = true

                                        initTask()
                                        mCurOperStep = STEP2
                                        showConfigSecond(0)
                                    }
                                }
                            }

                            // From 60, the posts show 59 down to 0, and the loop breaks once
                            // nCount becomes -1.
                            nCount--
                            if (nCount < 0) break
                            mDelayHandler2.post(mRunnable2)
                            sleep(1000)
                        } catch (e: Exception) {
                            Log.e(TAG, "run: ${e.printStackTrace()}, ${e.message}")
                            // A failed pass still uses up one second, so a repeated exception
                            // cannot hold the countdown open.
                            nCount--
                            if (nCount < 0) break
                            mDelayHandler2.post(mRunnable2)
                            SystemClock.sleep(1000)
                        }

                    }
                }
            }.start()
        } catch (e: Exception) {
            Log.e(TAG, "changeWifi: ${e.printStackTrace()}")
        }
    }

    /**
     * 切换到指定的wifi
     */
    private fun changeWifi2(wifiName: String, wifiPwd: String) {
        try {
            WifiUtil.getIns().init(applicationContext)
            val isOk = WifiUtil.getIns().changeToWifi("$wifiName", "$wifiPwd")
            if (isOk) {// 成功切换wifi
                Log.i(
                    TAG,
                    "success -->> changeWifi2: wifi name: $wifiName"
                )
            } else {
                Log.i(
                    TAG,
                    "failed  -->> changeWifi2: wifi name: $wifiName"
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "changeWifi2: ${e.printStackTrace()}")
        }
    }

    /**
     * Both back controls cancel the running task. If the flow began from the empty device list,
     * they also clear that flag and reopen MyDeviceAct before closing.
     */
    override fun  onClick(v : View) {
        super.onClick(v)
        when(v.id) {
            R.id.iv_back -> {
                if (mTask != null) mTask!!.cancelEsptouch()
                if (GlobalValues.bIsFromMyDeviceEmptyUI) {
                    GlobalValues.bIsFromMyDeviceEmptyUI = false
                    MyDeviceAct.start(getContext()!!)
                }

                finish()
            }
            R.id.tv_add_gw_back -> {
                if (mTask != null) mTask!!.cancelEsptouch()
                if (GlobalValues.bIsFromMyDeviceEmptyUI) {
                    GlobalValues.bIsFromMyDeviceEmptyUI = false
                    MyDeviceAct.start(getContext()!!)
                }

                finish()
            }
            R.id.tv_add_gw_commit -> reconnectOrAddSensor()
        }
    }

    /**
     * 重连 或 添加花朵节点
     */
    private fun reconnectOrAddSensor() {
        // The label set by configResultUI picks the branch; any text other than the add-sensor one
        // restarts setup.
        val commitText = tv_add_gw_commit.text.toString()
        if (commitText == COMMET_TEXT_TIP_ADD_SENSOR) {// 界面是 添加花棒
            // 打开 添加花棒提示 界面
            startActivity(Intent(this,AddSensorTipMsgActivity::class.java))
        } else {
            // 重新连接, 重新开始配置，打开 预备配置 界面
            val intent = Intent(this, GwAddReadyBeginActivity::class.java)
            // Restarting goes back to the ready screen, and this screen closes so it is not left
            // in the back stack.
            startActivity(intent)

            finish()
        }
    }

    private val mDelayHandler3 = Handler()
    /**
     * Called from myListener for each result the task reports; right now it only queues an empty
     * block on the UI thread.
     */
    private fun onEsptoucResultAddedPerform(result: IEsptouchResult) {
        runOnUiThread(Runnable { })
    }

    /**
     * Marks step 2 done and shows step 3 as in progress, showing whatever nCount holds at that
     * moment.
     */
    private fun updateStep2UI() {
        line_2.visibility = View.VISIBLE
        line_3.visibility = View.VISIBLE

        iv_connect2.setImageResource(R.mipmap.icon_me_connectsuccess3x)
        tv_connect2.text = "手机向花盒传输信息完成"
        tv_show_time2.visibility = View.INVISIBLE

        iv_connect3.setImageResource(R.mipmap.icon_me_onconnection3x)
        tv_show_time3.text = "$nCount 秒"
    }

    /**
     * 配网完成后处理操作
     */
    private fun handleAfterConfigGateway(status: Int) {
        // Stops the step-2 countdown before the failure result is drawn.
        isCloseShowTime = true

        configResultUI(status)

        DeleteActivityApplication.clearActivity()
    }

    /**
     * Renders nCount for the stage in mCurOperStep. It returns early once the activity is
     * finishing, so no views are touched after close.
     */
    private val mRunnable = Runnable {// UI线程代码
        if (isFinishing) return@Runnable
        if (mCurOperStep == STEP1) {
            tv_show_time1.text = "$nCount 秒"
        } else if (mCurOperStep == STEP2) {
            line_2.visibility = View.VISIBLE
            tv_connect1.text = "手机连接花盒成功"
            iv_connect1.setImageResource(R.mipmap.icon_me_connectsuccess3x)
            tv_show_time1.visibility = View.INVISIBLE
            iv_connect2.setImageResource(R.mipmap.icon_me_onconnection3x)
            tv_show_time2.text = "$nCount 秒"

            // Reaching zero in step 2 means the box never reported back, so failure code 4 is
            // shown.
            if (nCount == 0) {
                mCurFailedReason = 4
                configResultUI(1)
            }
        } else if (mCurOperStep == STEP3) {
            line_2.visibility = View.VISIBLE
            line_3.visibility = View.VISIBLE

            tv_connect2.text = "手机向花盒传输信息完成"
            tv_show_time2.visibility = View.INVISIBLE

            tv_show_time3.text = "$nCount 秒"
        }
    }

    /**
     * Posted by changeWifi each second. At zero the phone never joined the box's network, so
     * failure code 3 is shown.
     */
    private val mRunnable2 = Runnable {// UI线程代码
        if (isFinishing) return@Runnable
        tv_show_time1.text = "$nCount 秒"

        if (nCount == 0) {
            mCurFailedReason = 3
            configResultUI(1)
        }
    }

    /**
     * Only updates the step-3 label; TimeCount decides success or failure for that stage.
     */
    private val mRunnable3 = Runnable {// UI线程代码
        if (isFinishing) return@Runnable
        tv_show_time3.text = "$nCount 秒"
    }

    /**
     * Polls the server during step 3 and ends it on the first confirmed match or on timeout.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {// 计时完毕时触发
            Log.i(TAG, "onFinish is OK ." )

            // Success only if some earlier response set mHttpRetVal to 1; otherwise the timeout
            // shown is code 5.
            if (mHttpRetVal == 1) {
                configResultUI(0)
            } else {
                nCount = 0
                mCurFailedReason = 5
                configResultUI(1)
            }
        }

        override fun onTick(millisUntilFinished: Long) {// 计时过程显示,millisUntilFinished:剩余的毫秒数
            Log.i(TAG, "onTick: millisUntilFinished = $millisUntilFinished")
            // 调用接口 请求服务器那边 是否确认成功
            matchUserAndGateway()

            // This reads the answer to an earlier request, since the one just sent has not
            // returned yet; a success ends both the timer and the step-3 thread.
            if (mHttpRetVal == 1) {
                mHandlerTimer.cancel()
                bIsStopStep3 = true
                configResultUI(0)
            }
        }
    }

    /**
     * Passed to the inner task in doInBackground, which is why that task is created after the
     * activity.
     */
    private val myListener: IEsptouchListener = object : IEsptouchListener {
        override fun onEsptouchResultAdded(result: IEsptouchResult) {
            onEsptoucResultAddedPerform(result)
        }
    }

    /**
     * Runs the config exchange off the main thread and reports the first result back to the
     * activity.
     */
    private class EsptouchAsyncTask4 internal constructor(activity: GwAddStep3Activity) :
        AsyncTask<ByteArray, Void, List<IEsptouchResult>>() {

        /**
         * Weak, so the task does not keep the activity alive; each callback reads it again and may
         * find null.
         */
        private val mActivity: WeakReference<GwAddStep3Activity>
        /**
         * The parameter parsing and task setup in doInBackground run under this lock.
         */
        private val mLock: Any
        private var mEsptouchTask: IEsptouchTask? = null

        init {
            mLock = Any()
            mActivity = WeakReference(activity)
        }

        /**
         * cancel(true) stops the AsyncTask, and the inner task is also told to stop through
         * interrupt() if it has been created.
         */
        internal fun cancelEsptouch() {
            cancel(true)

            if (mEsptouchTask != null) {
                mEsptouchTask!!.interrupt()
            }
        }

        /**
         * Params are read by position, in the same order initTask passes them. activity!! throws
         * if the activity is already gone.
         */
        override fun doInBackground(vararg params : ByteArray) : List<IEsptouchResult> {
            val activity = mActivity.get()

            var taskResultCount : Int
            synchronized(mLock) {
                val apSsid : ByteArray = params[0]
                val apBssid : ByteArray = params[1]
                val apPassword : ByteArray = params[2]
                val taskResultCountBytes : ByteArray = params[3]// 结果数 -1搜到的所有
                val isSsidHiddenBytes : ByteArray? = params[4]
                val userIdBytes : ByteArray? = params[5]

                // Empty bytes give -1. Otherwise the text is parsed as a decimal, for example "1"
                // → 1; non-numeric text throws NumberFormatException.
                taskResultCount = if (taskResultCountBytes.isEmpty()) -1 else String(taskResultCountBytes).toInt()
                mEsptouchTask = EsptouchTask(apSsid, apBssid, apPassword, userIdBytes, activity!!.applicationContext)

                // 大广播，具体不知道干啥
                mEsptouchTask!!.setPackageBroadcast(isSsidHiddenBytes!![0] == 1.toByte()) // 大广播

                // 有了这个监听才能获取花盒的ip,要不然是 0.0.0.0
                // 初始化在 GwAddStep3Activity的  myListener，固 初始化对象必须在这儿
                mEsptouchTask!!.setEsptouchListener(activity.myListener)
            }

            // Blocks this background thread until the wanted number of results arrive or the task
            // stops.
            return mEsptouchTask!!.executeForResults(taskResultCount)
        }

        override fun onProgressUpdate(vararg values: Void) {
            super.onProgressUpdate(*values)
        }

        /**
         * Runs on the main thread. It reads only the first result, so it assumes a non-empty list.
         */
        override fun onPostExecute(result : List<IEsptouchResult>?) {
            val activity = mActivity.get()

            if (result == null) return

            // Throws if the list is empty.
            val firstResult = result[0]

            // check whether the task is cancelled and no results received
            if (!firstResult.isCancelled) {
                // the task received some results including cancelled while
                // executing before receiving enough results
                if (firstResult.isSuc) {
                    val bssid = firstResult.bssid // 配置成功后回传回来的id
                    // Uppercased with Locale.ROOT so the id does not depend on the device
                    // language, for example "a0b1" becomes "A0B1".
                    GlobalValues.gwIdFromHardware = bssid.toUpperCase(Locale.ROOT)
                    Log.i(activity?.TAG, "Hardware id is ${GlobalValues.gwIdFromHardware}")

                    // 保存配置信息
                    val sp = activity?.getSharedPreferences("loginToken", 0)
                    // commit() writes synchronously, so the id is stored before the next steps
                    // run.
                    val editor = sp?.edit()
                    editor?.putString("gwIdFromHardware", GlobalValues.gwIdFromHardware)
                    editor?.commit()

                    // Switches back to the user's network so the server check can reach the
                    // internet, then stops the step-2 countdown.
                    activity?.changeWifi2(activity.mSsidNotEdit, activity.mPwd)
                    activity?.isCloseShowTime = true

                    DeleteActivityApplication.clearActivity()

                    activity?.updateStep2UI()

                    // Starts step 3: onReceivedEvent begins server polling and the 30-second
                    // countdown.
                    activity?.post(IsUserIdAndGatewayMatchedEvent())

                } else {
                    // 操作失败
                    activity?.handleAfterConfigGateway(1)
                }
            }

            // Clears the finished task so later cancels do not act on it; this throws if the
            // activity has already been collected.
            activity!!.mTask = null
        }
    }
}
