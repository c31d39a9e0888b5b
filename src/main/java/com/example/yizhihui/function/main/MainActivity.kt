/*
 * Runs the app's main screen and its startup sequence. A first run shows a consent dialog, and
 * later runs start with a server version check. That check may offer a download-and-install
 * upgrade, then leads to login or a user-info fetch, and ends by building a five-page ViewPager
 * driven by a bottom navigation bar. State is shared through GlobalValues, PushUtils and the
 * "loginToken" preferences file. The login screen is always started with request code 123, and
 * onActivityResult uses that code to re-enter the sequence. EventBus handlers and the static
 * mMainMsgHandler let other code switch tabs, refresh icons, set the launcher badge, show the
 * flower-box dialog or open the camera.
 */
package com.example.yizhihui.function.main

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.autopicture.gui.CPDialog
import com.blankj.utilcode.util.ConvertUtils
import com.example.pushmodule.PushUtils
import com.example.yizhihui.R
import com.example.yizhihui.event.JumpItemEvent
import com.example.yizhihui.event.JumpMorePointsUIEvent
import com.example.yizhihui.event.ProfileFragmentEvent
import com.example.yizhihui.event.ScrollPlantNoteEvent
import com.example.yizhihui.event.UpdateAppBadgerEvent
import com.example.yizhihui.event.UpdateMenuIconEvent
import com.example.yizhihui.event.UserExitOperationEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.ViewPagerAdapter
import com.example.yizhihui.function.camera.CameraAct
import com.example.yizhihui.function.dialog.GuideDialog
import com.example.yizhihui.function.flowergallery.FlowerGalleryFrag
import com.example.yizhihui.function.gatewaysensor.AddSensorTipMsgActivity
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.example.yizhihui.function.loginregister.RegAgreement
import com.example.yizhihui.function.loginregister.UserProtocol
import com.example.yizhihui.function.profile.PointsTaskActivity
import com.example.yizhihui.function.profile.ProfileInviteUserActivity
import com.example.yizhihui.function.profile.ProfilePointsActivity
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.SetPushFactionParam
import com.example.yizhihui.utils.Alert
import com.example.yizhihui.utils.RomUtil
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.httpPost
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.xuexiang.xupdate.utils.UpdateUtils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_main.*

import me.leolin.shortcutbadger.BadgeIntentService
import me.leolin.shortcutbadger.ShortcutBadgeException
import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity(), View.OnClickListener, EasyPermissions.PermissionCallbacks {

    var progress: ProgressDialog? = null

    /**
     * Filled by initViewAndEvent in page order, so a list index equals the view_pager.currentItem
     * value used elsewhere: 0 gallery, 1 huadian, 2 notifications, 3 dashboard, 4 profile.
     */
    private val fragments: MutableList<Fragment> = ArrayList()

    private var homeInfo: ResolveInfo? = null
    /**
     * Installed version code, read in onCreate. getVersionInfo compares it with the server's
     * versionCode, and getUserInfo sends it as userVerCode.
     */
    private var mCurAppVerCode = 0
    private var mCurAppVerName =""
    /**
     * Overwritten by the server's bForceUpgrade value. Only "1" makes the cancel button refuse to
     * close the upgrade dialog; the default "2" and any other value let the user skip.
     */
    private var mForceUpdate ="2"
    /**
     * Set from the server's "url" field. When it is empty, loadNewVersionProgress shows a toast
     * and does not download.
     */
    private var mDowloadUrl =""
    private val TAG = "MainActivity_Dev"
    /**
     * These three lateinit dialogs are assigned only by their show methods. Calling a hide method
     * before the matching show makes Kotlin throw UninitializedPropertyAccessException.
     */
    private lateinit var protocolDlg: Dialog
    private lateinit var verTipDlg: Dialog
    private lateinit var inviteUserDlg: Dialog

    /**
     * Read in onCreate with default true, so a missing key counts as a first run. Set to false in
     * preferences when the user taps agree.
     */
    private var isFirstLoadUserProtocol = false
    /**
     * Loaded by getUserIDAndTokenFromLocal with default true. isShowPointsDlg uses it to show the
     * guide once and then stores false.
     */
    private var isFirstShowPointsDlg = false
    /**
     * Request code for the camera and storage runtime request in judgePermission, checked in
     * onRequestPermissionsResult. The upgrade storage request uses 2 and the login screen uses
     * 123.
     */
    private val REQUEST_PERMISSION = 1
    /**
     * Runs on the main thread because it changes views. It resets every tab icon, moves to page 0
     * with the checked home icon, and only then posts ScrollPlantNoteEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: JumpItemEvent) {
        resetToDefaultIcon()
        view_pager.currentItem = 0
        bottom_navigation.menu.findItem(R.id.home).setIcon(R.drawable.ic_menu_checked_hualang2)
        post(ScrollPlantNoteEvent())
    }


    /**
     * Switches to the profile page, then starts two activities in order. PointsTaskActivity ends
     * up on top, and ProfilePointsActivity is what the user sees after pressing back from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: JumpMorePointsUIEvent) {
        resetToDefaultIcon()
        view_pager.currentItem = 4
        bottom_navigation.menu.findItem(R.id.profile).setIcon(R.drawable.ic_menu_checked_me2)
        startActivity(Intent(this, ProfilePointsActivity::class.java))
        startActivity(Intent(this, PointsTaskActivity::class.java))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: UserExitOperationEvent) {
        Log.i(TAG, "onReceivedEvent: recv User Exit Operation Event")
        // Only clears the global exit flag; nothing else in this activity changes.
        GlobalValues.bIsExitOperation = false
    }

    /**
     * Resets every icon first, then reapplies the red-dot profile variant only when the flag is
     * set. For example, with the flag set and currentItem 4 the profile shows checked-with-dot.
     * With currentItem 0 the profile shows unchecked-with-dot and home is re-checked. With the
     * flag clear, every icon stays in its unchecked state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: UpdateMenuIconEvent) {
        Log.i(TAG, "onReceivedEvent: recv UpdateMenuIconEvent")
        this.resetToDefaultIcon()
        if (GlobalValues.bIsShowProfileMsgRedDot) {
            if (view_pager.currentItem == 4) {
                bottom_navigation.menu.findItem(R.id.profile)
                        .setIcon(R.drawable.ic_menu_checked_me2_red_dot)
            } else {
                bottom_navigation.menu.findItem(R.id.profile)
                        .setIcon(R.drawable.ic_menu_unchecked_me2_red_dot)
            }

            if (view_pager.currentItem == 0) {
                bottom_navigation.menu.findItem(R.id.home)
                        .setIcon(R.drawable.ic_menu_checked_hualang2)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: UpdateAppBadgerEvent) {
        Log.i(TAG, "onReceivedEvent: badge Count = " + event.badgeCount)
        // MIUI devices get the count through BadgeIntentService. Other devices go through
        // initBadger, which checks the ROM again and so reaches ShortcutBadger.
        if (RomUtil.isMiui()) {
            setXiaomiBadger(event.badgeCount)
        } else {
            initBadger(event.badgeCount)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: EventBus is registered before any event can arrive, and the version
        // code is read before getVersionInfo compares against it. A first run waits on the consent
        // dialog, whose agree button calls readyAPP directly, so the version check is skipped on
        // that run.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        registerEventBus()
        initHuaweiPush()
        // A count of 0 clears any badge left from an earlier session.
        initBadger(0)
        btnCamera.setOnClickListener(this)
        // Without a null tint list, the bottom bar would tint the drawables and hide the checked,
        // unchecked and red-dot artwork set below.
        bottom_navigation.itemIconTintList = null
        mCurAppVerCode = UpdateUtils.getVersionCode(this)
        mCurAppVerName = UpdateUtils.getVersionName(this)
        // Stored as "code(name)", e.g. code 12 and name 1.2.0 give "12(1.2.0)".
        GlobalValues.appVerCode ="$mCurAppVerCode($mCurAppVerName)"
        Log.i(TAG,"cur app ver code = $mCurAppVerCode, ver name = $mCurAppVerName")
        // Mode 0 is MODE_PRIVATE. This one file also holds the user id and token, the push-id
        // state and both first-run flags.
        val pref = getSharedPreferences("loginToken", 0)
        isFirstLoadUserProtocol = pref.getBoolean("isFirstLoadUserProtocol", true)

        if (isFirstLoadUserProtocol) {
            showProtocolDlg()
        } else {
            getVersionInfo()
        }

        // 1: flower box configured, 2: open the camera
        mMainMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    tipConfigSucess()
                } else if (msg.what == 2){
                    judgePermission()
                }
            }
        }
    }

    companion object {
        /**
         * Stays null until onCreate has run, so senders must check for null. It is reassigned each
         * time onCreate runs.
         */
        var mMainMsgHandler: Handler? = null
    }

    private fun initBadger(badgeCount: Int) {
        // applyCountOrThrow throws ShortcutBadgeException when the launcher has no badge support.
        // The exception is only logged, so startup continues without a badge.
        try {
            if (RomUtil.isMiui()) {
                setXiaomiBadger(badgeCount);
            } else {
                ShortcutBadger.applyCountOrThrow(this, badgeCount)
            }
        } catch (e: ShortcutBadgeException) {
            Log.i(TAG, "initBadger: error msg : ${e.printStackTrace()}")
        }
    }

    private fun setXiaomiBadger(badgeCount: Int) {
        val intent = Intent(this, BadgeIntentService::class.java)
        // The count travels in the "badgeCount" extra to the ShortcutBadger library's
        // BadgeIntentService.
        intent.putExtra("badgeCount", badgeCount)
        startService(intent)
    }

    private fun showGuideDialog() {
        // The guide is a DialogFragment-style dialog, so it is shown through
        // supportFragmentManager and not through show() on a window.
        GuideDialog.getDialog().show(supportFragmentManager)
    }

    private fun initHuaweiPush() {
        // TextUtils.equals is case-sensitive, so only a brand string of exactly "HUAWEI" takes
        // this path. The token request blocks, so it runs on its own thread.
        if (TextUtils.equals(Build.BRAND, "HUAWEI")) {
            Thread(object : Runnable {
                override fun run() {
                    try {
                        val appId = AGConnectServicesConfig.fromContext(this@MainActivity)
                                .getString("client/app_id")
                        val hcmToken = HmsInstanceId.getInstance(this@MainActivity).getToken(appId, "HCM")
                        Log.i("PushUtils.TAG", "huawei_get token:$hcmToken")
                        // An empty token leaves PushUtils unchanged, and failures are only logged.
                        // sendPushId later sends whatever PushUtils holds at that moment, which
                        // may be before this thread has finished.
                        if (!TextUtils.isEmpty(hcmToken)) {
                            PushUtils.registerType = 2
                            PushUtils.registerId = hcmToken
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "huawei_get token failed, $e")
                    }
                }
            }).start()
        }
    }

    /**
     * Posts operationCode=GetVersionInfo to GlobalValues.URL_PATH, and the Fuel callback drives
     * the next step. retVal "1" means success, "4" sends the user to login (request 123), and any
     * other value shows errMsg with the code. For example, installed code 12 with server "13"
     * opens the upgrade dialog, while server "12" or lower goes straight to readyAPP.
     */
    private fun getVersionInfo() {
        try {
            Alert.showLoading(this, "数据加载...")
            GlobalValues.URL_PATH.httpPost().body("operationCode=GetVersionInfo")
                    .response { _, response, _ ->
                        run {
                            if (response.statusCode != 200) {
                                GlobalValues.showResponseMsg(response, this )
                            } else {
                                Alert.hideLoading()
                                val retVal_str = Json(String(response.data)).obj().getString("retVal")
                                if (retVal_str != "1") {
                                    if (retVal_str == "4") {
                                        startActivityForResult(Intent(this, LoginByMobileActivity::class.java), 123)
                                        return@response
                                    }
                                    val errMsg: String? = Json(String(response.data)).obj().getString("errMsg")
                                    ToastShow.showToastDlg("$errMsg($retVal_str)", this)
                                    val stackTraceElements = Thread.currentThread().stackTrace
                                    // Frame 2 of the current stack supplies a method name, which
                                    // prefixes errMsg in the text given to handleErrMsg.
                                    GlobalValues.handleErrMsg(retVal_str, "${stackTraceElements[2].methodName}:$errMsg", this)
                                } else {
                                    // resultMsg is itself a JSON string inside the response, so it
                                    // is parsed a second time.
                                    val resultMsg = JSONObject(String(response.data)).getString("resultMsg")
                                    val jsonObject = JSONObject(resultMsg)
                                    val versionCode = jsonObject.optString("versionCode","")
                                    val versionName = jsonObject.optString("versionName","")
                                    mDowloadUrl = jsonObject.optString("url", "")
                                    mForceUpdate = jsonObject.optString("bForceUpgrade", "")
                                    Log.i(TAG,"getVersionInfo: versionCode=$versionCode, versionName=$versionName, mForceUpdate=$mForceUpdate,mDowloadUrl=$mDowloadUrl")
                                    // The installed code is an Int, so the server string is
                                    // converted before the comparison.
                                    if(mCurAppVerCode < versionCode.toInt()){
                                        showVerTipDlg(versionName)
                                    }else{
                                        readyAPP()
                                    }
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            Log.e(TAG, "e:Exception=" + e.message)
        }
    }

    /**
     * Loads the stored credentials into GlobalValues first. A stored isFirstUserLogin other than
     * "1" (including the empty default) opens login, whose result returns through
     * onActivityResult; otherwise the user info is fetched.
     */
    private fun readyAPP(){
        //get user id and token ( sharedPreference )
        this.getUserIDAndTokenFromLocal()
        if (GlobalValues.isFirstUserLogin != "1") {
            startActivityForResult(Intent(this, LoginByMobileActivity::class.java), 123)
        } else {
            getUserInfo()
        }
    }
    /**
     * A denied storage request closes the upgrade dialog and continues startup without upgrading.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.i(TAG, "onPermissionsDenied -->> requestCode = $requestCode, perms.size = ${perms.size}")
        this.hideVerTipDlg()
        this.readyAPP()
    }

    /**
     * A grant only logs. The download starts when the user taps the upgrade button again and
     * getPermission then returns true.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.i(TAG, "onPermissionsGranted -->> requestCode = $requestCode, perms.size = ${perms.size}")
    }

    /**
     * Returns true only when the permission is already held. Otherwise it starts an asynchronous
     * request and returns false, and the outcome arrives through the EasyPermissions callbacks
     * with resultCode.
     */
    private fun getPermission(per: String, rationale: String, denyMessage: String,resultCode: Int): Boolean {
        return if (EasyPermissions.hasPermissions(this, per)) {
            true
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, rationale , resultCode, per)
            false
        }
    }
    private fun hideVerTipDlg(){
        verTipDlg.dismiss()
    }
    /**
     * Builds a new Dialog on every call and reassigns verTipDlg. Both buttons route to onClick.
     * The width is the screen width minus 80dp; for example, 1080px at density 3 gives 1080 − 240
     * = 840px. Outside touches are ignored so the user has to pick a button.
     */
    private fun showVerTipDlg(versionNum: String){
        verTipDlg = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_gw_upgrade_ver2, null)
        verTipDlg.setContentView(contentView)

        val cancelView = contentView.findViewById(R.id.btn_cancel2) as TextView
        val okView = contentView.findViewById(R.id.btn_upgrade_ok) as TextView
        val verText = contentView.findViewById(R.id.tv_updatever) as TextView
        val updateContent = contentView.findViewById(R.id.tv_update_content) as TextView

        cancelView.setOnClickListener(this)
        okView.setOnClickListener(this)
        updateContent.movementMethod = ScrollingMovementMethod.getInstance()
        verText.text = "V$versionNum"
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(80f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams

        verTipDlg.setCanceledOnTouchOutside(false)
        verTipDlg.window!!.setGravity(Gravity.CENTER)
        verTipDlg.show()
    }
    /**
     * Shows a non-cancelable horizontal progress dialog, then downloads on a new thread. After the
     * download it waits 3 seconds before starting the installer. A failure is shown as a toast
     * through runOnUiThread, because the worker thread cannot show UI directly.
     */
    private fun loadNewVersionProgress() {
        if (mDowloadUrl.isEmpty()){
            ToastShow.showToastDlg("下载地址为空", this)
            Log.e(TAG,"download url is empty.")
            return
        }
        val uri = mDowloadUrl
        val pd = ProgressDialog(this)
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        pd.setCancelable(false)// 设置是否能被取消
        pd.setMessage("正在下载更新...")
        pd.show()

        object : Thread() {
            override fun run() {
                try {
                    val file = getFileFromServer(uri, pd)
                    sleep(3000)
                    // getFileFromServer returns null when external storage is not mounted; the
                    // install is then skipped and the dialog simply closes.
                    if (null != file) {
                        installApk(file)
                    }
                    pd.dismiss()// 结束掉进度条对话框
                } catch (e: Exception) {
                    Log.e(TAG, "下载新版本失败: " + e.message)
                    e.printStackTrace()
                    pd.dismiss()
                    runOnUiThread { ToastShow.showToastDlg("下载新版本失败", this@MainActivity) }
                }
            }
        }.start()
    }
    protected fun installApk(apkFile: File) {
        Log.i(TAG, "apkFile:$apkFile")
        Log.i(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT)
        Log.i(TAG, "Build.VERSION_CODES.N:" + Build.VERSION_CODES.N)
        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.action = Intent.ACTION_VIEW
            val contentUri = FileProvider.getUriForFile(
                applicationContext,
                applicationContext.packageName + ".fileprovider",
                apkFile
            )
            Log.i(TAG, "contentUri:$contentUri")
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            // Below API 24 the plain file URI is allowed, and ACTION_INSTALL_PACKAGE is kept.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Log.i(TAG, "Uri.fromFile:" + Uri.fromFile(apkFile))
        }
        startActivity(intent)
        Log.i(TAG, "android.os.Process.myPid:" + android.os.Process.myPid())
    }

    /**
     * Returns null when external storage is not mounted. Otherwise it streams the URL into a new
     * file in the storage root, named with the current millisecond time plus "updata.apk", so
     * repeated downloads never overwrite each other. Exceptions propagate to
     * loadNewVersionProgress.
     */
    @Throws(Exception::class)
    fun getFileFromServer(uri: String, pd: ProgressDialog): File? {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val url = URL(uri)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            //获取到文件的大小
            pd.max = conn.contentLength
            Log.v(TAG, "pd.max = " + pd.max)
            val `is` = conn.inputStream
            val time = System.currentTimeMillis()
            val file = File(Environment.getExternalStorageDirectory(), "$time"+"updata.apk")
            val fos = FileOutputStream(file)
            val bis = BufferedInputStream(`is`)
            // Reads in 1024-byte chunks and sets progress to the running total. For example, a
            // 3,000,000-byte file sets max to 3000000 and progress rises by at most 1024 per read.
            val buffer = ByteArray(1024)
            var len = -1
            var total = 0L
            // The first read happens before the loop, so an empty body (read returns -1) writes
            // nothing and yields an empty file.
            len = bis.read(buffer)
            while (len != -1) {
                fos.write(buffer, 0, len)
                total += len.toLong()
                pd.progress = total.toInt()
                len = bis.read(buffer)
            }
            Log.i(TAG, "getFileFromServer: download ok.")
            fos.close()
            bis.close()
            `is`.close()
            return file
        } else {
            return null
        }
    }

    /**
     * Reached through mMainMsgHandler what 1. The button set with setPositiveButton carries the
     * "取消" label and a null listener, so it only closes the dialog. The one from setNegativeButton
     * carries "确定" and opens AddSensorTipMsgActivity, but only when a gateway id is known.
     */
    private fun tipConfigSucess() {
        val mCPDialog = CPDialog(this)
        mCPDialog.setTitle("花盒配置成功")
        mCPDialog.showTitle()
        mCPDialog.setMessage("点击\"确定\"添加花棒，\n点击\"取消\"进行其它操作。")
        mCPDialog.setCancelable(false)
        mCPDialog.setPositiveButton("取消", null)
        mCPDialog.setNegativeButton("确定", object : View.OnClickListener {
            override fun onClick(v: View) {
                if (GlobalValues.gwIdFromHardware.isNotEmpty()) {
                    val mIntent = Intent(this@MainActivity, AddSensorTipMsgActivity::class.java)
                    startActivity(mIntent)
                }
            }
        }).show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Moves the whole task to the background and returns true, so back never finishes this
        // activity and the tabs keep their state.
        return if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            moveTaskToBack(true);
            true;
        } else{
            super.onKeyDown(keyCode, event);
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 123 is the login screen. OK restarts from the version check. CANCELED builds the tabs
        // without fetching user info, and other request or result codes are ignored.
        if ((requestCode == 123 ) && (resultCode == RESULT_OK)){
            Log.i(TAG, "onActivityResult: login back")
            getVersionInfo()
        } else if ((requestCode == 123 ) && (resultCode == RESULT_CANCELED)){
            initViewAndEvent()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun hideProtocolDlg() {
        protocolDlg.dismiss()
    }

    /**
     * Inflates a new dialog on every call. Its two buttons and two agreement links all route to
     * onClick. textView4 scrolls inside the fixed layout, and the width is the screen minus 40dp.
     */
    private fun showProtocolDlg() {
        protocolDlg = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_procotol, null)
        protocolDlg.setContentView(contentView)

        val disagreeBtn = contentView.findViewById(R.id.btn_disagree) as Button
        val agreeBtn = contentView.findViewById(R.id.btn_agree) as Button
        val userProtocolText = contentView.findViewById(R.id.tv_user_agreement) as TextView
        val regAgreementText = contentView.findViewById(R.id.tv_register_agreement) as TextView
        val textView = contentView.findViewById(R.id.textView4) as TextView

        disagreeBtn.setOnClickListener(this)
        agreeBtn.setOnClickListener(this)
        userProtocolText.setOnClickListener(this)
        regAgreementText.setOnClickListener(this)
        textView.movementMethod = ScrollingMovementMethod.getInstance()
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width =
            resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams

        protocolDlg.setCanceledOnTouchOutside(false)
        protocolDlg.window!!.setGravity(Gravity.CENTER)
        protocolDlg.show()
    }


/**
 * A single listener serves the camera button and every view in the upgrade, consent and invite
 * dialogs, dispatching on view id.
 */
override fun onClick(v: View) {
    when(v.id){
        R.id.btnCamera ->{
            judgePermission()
        }
        R.id.btn_upgrade_ok ->{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getPermission returns false while the request is pending; the download starts
                // only on a later tap once access is held.
                val mPer = getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,"需要获取您的存储权限","存储权限",2)
                if(mPer){
                    hideVerTipDlg()
                    loadNewVersionProgress()
                }
            }
        }

        R.id.btn_cancel2 ->{
            // When the upgrade is forced, cancel keeps the dialog open and only shows a toast.
            if(mForceUpdate == "1"){
                ToastShow.showToastDlg("新版本更新了新功能，请更新版本！", this)
            }else{
                hideVerTipDlg()
                readyAPP()
            }
        }

        R.id.btn_agree -> {
            // The flag is stored false so later launches skip the dialog and start with
            // getVersionInfo. This run goes straight to readyAPP.
            hideProtocolDlg()
            readyAPP()
            val pref = getSharedPreferences("loginToken", 0)
            val editor = pref.edit()
            editor.putBoolean("isFirstLoadUserProtocol", false)
            editor.commit()
        }
        R.id.btn_disagree -> {
            hideProtocolDlg()
            // Declining ends the process outright; the app cannot run without consent.
            exitProcess(0)
        }
        R.id.tv_user_agreement ->
            startActivity(Intent(this, UserProtocol::class.java))

        R.id.tv_register_agreement ->
            startActivity(Intent(this, RegAgreement::class.java))


        R.id.viewUpgradeBack -> {
            exitProcess(0)
        }

        R.id.btn_delete_ok->{
            // Uses request code 123 so the login result flows back through onActivityResult like
            // every other login.
            startActivityForResult(Intent(this, LoginByMobileActivity::class.java), 123)
        }

        R.id.iv_check_in_close -> {
            hideInviteUserDlg()
        }
        R.id.btn_invite_user -> {
            hideInviteUserDlg()
            startActivity(Intent(this, ProfileInviteUserActivity::class.java))
        }

    }
}

    private fun hideInviteUserDlg() {
        inviteUserDlg.dismiss()
    }

    /**
     * Unlike the other two dialogs, a touch outside closes this one. The close and invite images
     * are routed through onClick.
     */
    private fun showInviteUserDlg() {
        inviteUserDlg = Dialog(activity, R.style.BottomDialog)
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_invite_user, null)
        inviteUserDlg.setContentView(contentView)

        val closeBtn = contentView.findViewById(R.id.iv_check_in_close) as ImageView
        val inviteBtn = contentView.findViewById(R.id.btn_invite_user) as ImageView

        closeBtn.setOnClickListener(this)
        inviteBtn.setOnClickListener(this)

        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams

        inviteUserDlg.setCanceledOnTouchOutside(true)
        inviteUserDlg.window!!.setGravity(Gravity.CENTER)
        inviteUserDlg.show()
    }
    /**
     * Id, token and version code are URL-encoded as UTF-8 because they are concatenated into a
     * form body. retVal is handled as in getVersionInfo. On "1", the server's receivePush value is
     * copied into GlobalValues.bNoticeSwitch before the tabs are built.
     */
    private fun getUserInfo() {
        val param = "operationCode=GetUserInfo" +
                "&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}" +
                "&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}" +
                "&userVerCode=${URLEncoder.encode("$mCurAppVerCode", "UTF-8")}"
        try {
            GlobalValues.URL_PATH.httpPost().body(param)
                .response { _, response, _ ->
                    run {
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, this@MainActivity)
                        } else {
                            val retVal_str = Json(String(response.data)).obj().getString("retVal")
                            if (retVal_str != "1") {
                                if(retVal_str == "4") {
                                    startActivityForResult(Intent(this@MainActivity, LoginByMobileActivity::class.java), 123)
                                    return@response
                                }
                                val errMsg: String? = Json(String(response.data)).obj().getString("errMsg")
                                val stackTraceElements = Thread.currentThread().stackTrace
                                GlobalValues.handleErrMsg(retVal_str, "${stackTraceElements[2].methodName}:$errMsg", this@MainActivity)
                            } else {
                                // As in getVersionInfo, resultMsg is a nested JSON string.
                                val resultMsg = JSONObject(String(response.data)).getString("resultMsg")
                                val jsonObject =  JSONObject(resultMsg)
                                val receivePush = jsonObject.getString("receivePush")
                                GlobalValues.bNoticeSwitch = receivePush
                                initViewAndEvent()
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            Log.e(TAG, "progress, e:Exception=${e.message}")
        }
    }

    /**
     * Shows the guide only while the stored flag is true and then stores false, so it appears once
     * per install. Any exception is printed and startup carries on.
     */
    private fun isShowPointsDlg() {
        try {
            if (isFirstShowPointsDlg) {
                showGuideDialog()
                val pref = getSharedPreferences("loginToken", 0)
                val editor = pref.edit()
                editor.putBoolean("isFirstShowPointsDlg", false)
                editor.commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Every key defaults to an empty string. The id is copied only when non-empty. A non-empty
     * token marks the user as logged in and also copies the gateway id. isFirstUserLogin is always
     * copied, even when empty.
     */
    private fun getUserIDAndTokenFromLocal() {
        val pref = getSharedPreferences("loginToken", 0)

        val uId = pref.getString("userId", "")
        val uToken = pref.getString("userToken", "")
        val isFirstLogin = pref.getString("isFirstUserLogin", "")
        val devId = pref.getString("gwIdFromHardware","")
        val isPushIdOK = pref.getString("isPushIdOK","")
        isFirstShowPointsDlg = pref.getBoolean("isFirstShowPointsDlg", true)

        GlobalValues.isFirstUserLogin = isFirstLogin
        if (uId.isNotEmpty()) {
            GlobalValues.userLoginId = uId
        }
        if (uToken.isNotEmpty()) {
            GlobalValues.bHasLogined = true
            GlobalValues.userLoginToken = uToken
            GlobalValues.gwIdFromHardware = devId
        }
        Log.i(TAG, "getUserIDAndTokenFromLocal: isPushIdOK = $isPushIdOK, userId = $uId")
        // The push id is sent again unless an earlier send succeeded. Both "" (never sent) and "0"
        // (failed) trigger a new attempt.
        if(isPushIdOK != "1"){
            sendPushId()
        }
    }
    /**
     * Sends PushUtils' registerId and registerType, which is 2 when the HMS token was obtained.
     * The outcome is stored as "1" or "0", so getUserIDAndTokenFromLocal retries only until one
     * send succeeds.
     */
    private fun sendPushId(){
        val p = SetPushFactionParam()
        p.clientid = PushUtils.registerId
        p.faction = PushUtils.registerType

        HttpRequest.httpGet(this, p, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val pref = getSharedPreferences("loginToken", 0)
                val editor = pref.edit()
                editor.putString("isPushIdOK", "1")
                editor.commit()
            }

            override fun onFail(code: Int, errorMessage: String) {
                val pref = getSharedPreferences("loginToken", 0)
                val editor = pref.edit()
                editor.putString("isPushIdOK", "0")
                editor.commit()
            }
        })
    }
    /**
     * Appends the five fragments in page order and keeps all of them alive with offscreenPageLimit
     * 5. Reached from a successful getUserInfo and from a cancelled login.
     */
    private fun initViewAndEvent() {
        fragments.add(FlowerGalleryFrag())
        fragments.add(HuadianFragment())
        fragments.add(NotificationsFragment())
        fragments.add(DashboardFragment())
        fragments.add(ProfileFragment())

        view_pager.offscreenPageLimit = 5
        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, fragments)
        bottom_navigation.itemIconTintList = null

        // Icons are swapped by hand: reset all, then set the chosen one. Returning false leaves
        // the selection to onPageSelected, which checks the menu item for the new page. The
        // profile tab also posts ProfileFragmentEvent(1).
        bottom_navigation.setOnNavigationItemSelectedListener { item ->
            resetToDefaultIcon()
            when (item.itemId) {
                R.id.home -> {
                    view_pager.currentItem = 0
                    item.setIcon(R.drawable.ic_menu_checked_hualang2)
                }

                R.id.maintenance -> {
                    view_pager.currentItem = 1
                    item.setIcon(R.drawable.ic_menu_checked_huadian2)
                }

                R.id.dashboard -> {
                    view_pager.currentItem = 3
                    item.setIcon(R.drawable.ic_menu_checked_huatan2)
                }
                R.id.profile -> {
                    view_pager.currentItem = 4
                    if (GlobalValues.bIsShowProfileMsgRedDot) {
                        item.setIcon(R.drawable.ic_menu_checked_me2_red_dot)
                    } else {
                        item.setIcon(R.drawable.ic_menu_checked_me2)
                    }
                    post(ProfileFragmentEvent(1))
                }
            }
            false
        }

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Checks the menu item whose index equals the page index, so swipes keep the bar
                // in step with the pager.
                bottom_navigation.menu.getItem(position).isChecked = true
            }
        })
    }

    /**
     * Puts every tab in its unchecked icon. The profile keeps its red-dot variant while
     * GlobalValues.bIsShowProfileMsgRedDot is true, so a reset never hides an unread marker.
     */
    private fun resetToDefaultIcon() {
        bottom_navigation.menu.findItem(R.id.home).setIcon(R.drawable.ic_menu_unchecked_hualang2)
        bottom_navigation.menu.findItem(R.id.notifications).setIcon(R.drawable.ic_menu_unchecked_shihua2)
        bottom_navigation.menu.findItem(R.id.maintenance).setIcon(R.drawable.ic_menu_unchecked_huadian2)
        bottom_navigation.menu.findItem(R.id.dashboard).setIcon(R.drawable.ic_menu_unchecked_huatan2)
        //reset "me" icon
        if (GlobalValues.bIsShowProfileMsgRedDot) {
            bottom_navigation.menu.findItem(R.id.profile).setIcon(R.drawable.ic_menu_unchecked_me2_red_dot)
        }else {
            bottom_navigation.menu.findItem(R.id.profile).setIcon(R.drawable.ic_menu_unchecked_me2)
        }
    }
    /**
     * Reached from the camera button and from mMainMsgHandler what 2. On API 23 and above it
     * requests only the missing permissions; for example, with camera granted and both storage
     * permissions missing, two are requested. The camera opens directly when nothing is missing or
     * below API 23.
     */
    fun judgePermission() { //6.0才用动态权限
        if (Build.VERSION.SDK_INT >= 23) {
            val permissions: Array<String> = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val mPermissionList: MutableList<String> = java.util.ArrayList<String>() //添加权限到列表
            for (i in permissions.indices) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i])
                }
            }
            //申请权限列表
            if (mPermissionList.size > 0) {
                ActivityCompat.requestPermissions(this, mPermissionList.toTypedArray(), REQUEST_PERMISSION)
            } else {
                openCameraAct()
            }
        } else {
            openCameraAct()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any single denial shows a toast and stops. An empty result array, as when the request is
        // interrupted, skips the loop and opens the camera.
        if (requestCode == REQUEST_PERMISSION) {
            for (i in 0..permissions.size - 1) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    val toast = Toast.makeText(this, "需要对应的权限", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
            }
            openCameraAct();
        }
    }
    /**
     * The bundle passes camera_type 3 to CameraAct.start.
     */
    private fun openCameraAct() {
        var bundle = Bundle();
        bundle.putInt("camera_type", 3);
        CameraAct.start(this,bundle);
    }
}
