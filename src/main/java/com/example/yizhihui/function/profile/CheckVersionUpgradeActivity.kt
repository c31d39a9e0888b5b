/*
 * Fetches the newest app version from the server, compares it with the installed version code, and
 * lets the user download and install the newer APK. On create it reads the installed version and
 * posts an upgrade query with Fuel. The reply fills mVerCode, mVerName and mDowloadUrl and sets
 * the button text. Tapping the button runs checkVersion, which may first ask for storage
 * permission, then shows a centered dialog. Confirming starts a worker thread that streams the APK
 * to external storage while updating a progress dialog, then hands the file to the system
 * installer. Until the reply arrives, mVerCode stays 0, so a tap only reports that the app is up
 * to date.
 */
package com.example.yizhihui.function.profile

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.FileProvider
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.NotificationsFragment
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.android.synthetic.main.activity_check_version_upgrade.*

import pub.devrel.easypermissions.EasyPermissions

class CheckVersionUpgradeActivity : ToolBarActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
        /**
         * Tag used by every Log.v call in this screen.
         */
        val TAG = "update_APP_Eric"
    }

    /**
     * Assigned only in showSelectDialog, so hideSelectDialog must not run before a dialog has been
     * shown, or the lateinit access throws.
     */
    private lateinit var bottomDialog: Dialog
    internal var dialog: AlertDialog? = null

    /**
     * mCurVerCode is the installed version code; mVerCode comes from the server reply and stays 0
     * until then.
     */
    private var mCurVerCode: Int = 0
    private var mVerCode: Int = 0
    private var mDowloadUrl: String = ""
    private var mVerName: String = ""
    private var mCurVerName: String = ""
    /**
     * Request codes passed to EasyPermissions; onRequestPermissionsResult matches the WRITE and
     * READ codes.
     */
    private val PERMISSION_CAMERA = 1
    private val PERMISSION_WRITE = 2
    private val PERMISSION_READ = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_check_version_upgrade)
        super.onCreate(savedInstanceState)
        title = "检查更新"

        // The version request is asynchronous, so the button is wired and clickable before the
        // server reply has filled the fields.
        initData()
        initViewAndEvent()
    }

    private fun initData() {
        mCurVerCode = getVersionCode()
        mCurVerName = getVersionName()
        getVerInfo()
    }

    private fun initViewAndEvent() {
        // The activity itself is the listener; onClick dispatches on the view id.
        btn_download_version.setOnClickListener(this)
    }

    private fun getVerInfo() {
        try {
            // Sends a form-style body; the expected reply is a JSON object whose retVal is "1" on
            // success.
            Fuel.post(GlobalValues.URL_PATH).body("operationCode=GetAppUpgrade")
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            run {
                                // A non-200 status is passed to the shared message handler, and no
                                // version fields are set.
                                GlobalValues.showResponseMsg(response, this@CheckVersionUpgradeActivity)
                            }
                        }
                        else {
                            run {
                                // On success, resultMsg is itself a JSON string, parsed again for
                                // verCode, verName and downloadUrl; verCode arrives as text and is
                                // converted with toInt.
                                val retVal = Json(String(response.data)).obj().getString("retVal")
                                when (retVal) {
                                    "1" -> {
                                        val resultMsg = Json(String(response.data)).obj().getString("resultMsg")

                                        mVerCode = Json(resultMsg).obj().getString("verCode").toInt()
                                        mVerName = Json(resultMsg).obj().getString("verName")
                                        mDowloadUrl = Json(resultMsg).obj().getString("downloadUrl")

                                        Log.v(TAG, "verCode: $mVerCode,verName: $mVerName,dnldUrl: $mDowloadUrl")

                                        tv_version_name.setText("version " + mCurVerName)
                                        // Example: installed code 3 and server code 5 give the
                                        // "tap to update" label; an equal or higher installed code
                                        // gives the "already latest" label.
                                        if (mCurVerCode < mVerCode) btn_download_version.setText("点我更新下载")
                                        else btn_download_version.setText("当前已是最新版本")
                                    }

                                    else -> {
                                        // Any retVal other than "1" reads errMsg and hands both
                                        // values to the shared error handler.
                                        val errMsg = Json(String(response.data)).obj().getString("errMsg")

                                        GlobalValues.handleErrMsg(retVal, errMsg, this@CheckVersionUpgradeActivity)
                                    }
                                }
                            }
                        }
                    }
        }
        catch (e: Exception) {

        }
        catch (e: Throwable) {
            // Exceptions thrown while building or sending the request are swallowed, while other
            // Throwables, such as Errors, are rethrown.
            throw e
        }
    }

    /**
     * Re-reads the installed code instead of using mCurVerCode. On API 23+ the dialog opens only
     * if write permission is already held. Otherwise getPermission starts a request and returns
     * false, and since the grant callbacks are empty, the user must tap again after granting.
     */
    fun checkVersion() {
        var localVersion = getVersionCode()

        if (localVersion < mVerCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "需要获取您的存储权限", "存储权限", PERMISSION_WRITE)) {
                    showSelectDialog(mVerName)
                }
            }
            else {
                showSelectDialog(mVerName)
            }
        }
        else {
            ToastShow.showToastDlg("当前已经是最新的版本", this)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After a refusal, if the permission is still missing, the user is sent toward the
        // settings dialog; the READ branch works the same way with a different label.
        if (requestCode == PERMISSION_WRITE) {
            if (!EasyPermissions.hasPermissions(getActivity()!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog("存储权限")
            }
        }
        if (requestCode == PERMISSION_READ) {
            if (!EasyPermissions.hasPermissions(getActivity()!!, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showPermissionDialog("文件读取权限")
            }
        }
    }

    /**
     * Builds a non-cancelable help dialog whose message is the resource text with the permission
     * label inserted. The positive button opens this app's system details page, using the package
     * URI and NotificationsFragment's request code.
     */
    private fun showPermissionDialog(title: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.help)
        val format = getString(R.string.string_help_text)
        val msg = String.format(format, title)
        builder.setMessage(msg)
        builder.setNegativeButton(R.string.quit) { dialog, which -> dialog.dismiss() }
        builder.setPositiveButton(R.string.permission_settings) { dialog, which ->
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS"); val uri = Uri.parse("package:" + packageName)
            intent.setData(uri)
            startActivityForResult(intent, NotificationsFragment.REQUEST_CODE_PERMISSIONS_SETTING)
        }
        builder.setCancelable(false)
        dialog = builder.create()
        dialog!!.show()
    }

    /**
     * Returns true when the permission is already held. Otherwise it starts the request with the
     * rationale and returns false, leaving the caller to stop.
     */
    private fun getPermission(per: String, rationale: String, title: String, resultCode: Int): Boolean {
        if (!EasyPermissions.hasPermissions(this, per)) {
            EasyPermissions.requestPermissions(this, rationale, resultCode, per)
            return false
        }
        return true
    }

    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }

    private fun showSelectDialog(versionNum: String) {
        // Each call creates a new Dialog and replaces the field, so hideSelectDialog always closes
        // the latest one.
        bottomDialog = Dialog(getContext(), R.style.BottomDialog)

        val contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_gw_upgrade_ver2, null)
        bottomDialog.setContentView(contentView)

        //REMARK: get 控件 and listener
        val tvCancel: TextView = contentView.findViewById(R.id.btn_cancel2)
        val tvUpgrade: TextView = contentView.findViewById(R.id.btn_upgrade_ok)
        val tvVerNum: TextView = contentView.findViewById(R.id.tv_updatever)
        val tvUpdateContent: TextView = contentView.findViewById(R.id.tv_update_content)

        // The cancel and upgrade buttons route through onClick, which matches their ids.
        tvCancel.setOnClickListener(this)
        tvUpgrade.setOnClickListener(this)

        // Lets the update text scroll inside its own bounds.
        tvUpdateContent.setMovementMethod(ScrollingMovementMethod.getInstance())

        //REMARK: set values
        tvVerNum.setText("V" + versionNum)

        //REMARK: set dialog window
        val layoutParams: ViewGroup.MarginLayoutParams = contentView.getLayoutParams() as ViewGroup.MarginLayoutParams
        // Example: on a 1080 px wide screen at density 3, dp2px(80) is 240, so the content is 840
        // px wide.
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(80F)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1F)
        contentView.setLayoutParams(layoutParams)
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.getWindow().setGravity(Gravity.CENTER)
        bottomDialog.show()
    }

    /**
     * Closes the choice dialog before the progress dialog appears, so the two do not stack.
     */
    private fun upgradeOK() {
        hideSelectDialog()
        loadNewVersionProgress()
    }

    private fun showDialogUpdate() {
        val builder = AlertDialog.Builder(this)
        // The positive button starts the download directly, without the permission check in
        // checkVersion.
        builder.setTitle("版本升级").setIcon(R.mipmap.ic_launcher).setMessage("发现新版本！请及时更新").setPositiveButton("立即更新") { dialog, i -> loadNewVersionProgress() }.setNegativeButton("以后再说", null)
        builder.create().show()
    }

    private fun loadNewVersionProgress() {
        val uri = mDowloadUrl

        val pd: ProgressDialog
        // The progress dialog is non-cancelable, so it stays until the worker thread dismisses it
        // on success or failure.
        pd = ProgressDialog(this)
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        pd.setCancelable(false)
        pd.setMessage("正在下载更新...")
        pd.show()

        object : Thread() {
            override fun run() {
                try {
                    val file = getFileFromServer(uri, pd)
                    // Waits three seconds after the download ends before launching the installer.
                    // A null file means external storage was not mounted; the dialog then just
                    // closes with no message.
                    sleep(3000)
                    if (file != null)
                        installApk(file)
                    pd.dismiss()
                }
                catch (e: Exception) {
                    // Any network or file error is logged and the dialog is dismissed. The toast
                    // is posted to the UI thread because this code runs on the worker thread.
                    Log.v(TAG, "下载新版本失败: " + e.message)
                    e.printStackTrace()
                    pd.dismiss()
                    runOnUiThread { ToastShow.showToastDlg("下载新版本失败", this@CheckVersionUpgradeActivity) }
                }
            }
        }.start()
    }

    /**
     * On API 24+ the APK is exposed as a content URI through FileProvider with authority
     * packageName + ".fileprovider", which needs a matching provider in the manifest, and the
     * intent action ends as ACTION_VIEW. Older versions keep ACTION_INSTALL_PACKAGE with a plain
     * file URI.
     */
    private fun installApk(apkFile: File) {
        Log.v(TAG, "apkFile:$apkFile")
        Log.v(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT)
        Log.v(TAG, "Build.VERSION_CODES.N:" + Build.VERSION_CODES.N)

        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE);
        if (Build.VERSION.SDK_INT >= 24) {    //vers>=7.0
            //1)submit READ the Uri permission  临时权限!!!!!
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setAction(Intent.ACTION_VIEW)

            //pub步骤2  在应用的ApplicationManifest文件中的FileProvider节点里面的
            // android：grantUriPermissions为true表示URI可以授予读写权限，对应属性- android：name为继承谷歌v4中FileProvider类的包名路径?：
            val contentUri = FileProvider.getUriForFile(getApplicationContext(), applicationContext.packageName + ".fileprovider", apkFile)
            Log.v(TAG, "contentUri:" + contentUri)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        }
        else {   //vers<7.0
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            Log.v(TAG, "Uri.fromFile:" + Uri.fromFile(apkFile))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        Log.v(TAG, "android.os.Process.myPid:" + android.os.Process.myPid())
    }

    /**
     * Returns null if external storage is not mounted. Otherwise it writes to a new file named
     * with the current millisecond time followed by "updata.apk". It reads 1024-byte chunks, so a
     * 3,000,000-byte body takes 2930 data reads, with progress set to the running total after
     * each.
     */
    fun getFileFromServer(uri: String, pd: ProgressDialog): File? {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val url = URL(uri)
            val conn = url.openConnection() as HttpURLConnection
            // Only a 5000 ms connect timeout is set; reads have no timeout here.
            conn.setConnectTimeout(5 * 1000)
            //获取到文件的大小
            pd.setMax(conn.getContentLength())
            Log.v(TAG, "pd.max = " + pd.getMax())
            val `is` = conn.getInputStream()
            val file: File
            val currentTimeMillis = System.currentTimeMillis()
            file = File(Environment.getExternalStorageDirectory(), "" + currentTimeMillis + "updata.apk")
            val fos = FileOutputStream(file)
            val bis = BufferedInputStream(`is`)

            val buffer = ByteArray(1024)
            var len: Int
            var total = 0
            do {
                len = bis.read(buffer)
                // The streams are closed only here, on end of data; an exception mid-loop
                // propagates to the caller's catch.
                if (len == -1) {
                    fos.close()
                    bis.close()
                    `is`.close()
                    return file
                }
                fos.write(buffer, 0, len)
                total += len
                //获取当前下载量
                pd.setProgress(total)
            } while (true)
        }
        else return null
    }

    private fun getVersionName(): String {
        return packageManager.getPackageInfo(packageName, 0).versionName
    }

    /**
     * Logs the installed code and name, and falls back to 1 if the package lookup throws.
     */
    private fun getVersionCode(): Int {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            Log.v(TAG, "版本号" + packageInfo.versionCode)
            Log.v(TAG, "版本名" + packageInfo.versionName)
            return packageInfo.versionCode
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        return 1
    }

    private fun downloadVersion() {
        // The download button only triggers the version comparison, and the actual download starts
        // from the dialog's upgrade button.
        checkVersion()
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.btn_download_version -> downloadVersion()
            R.id.btn_upgrade_ok -> upgradeOK()
            R.id.btn_cancel2 -> hideSelectDialog()
        }
        // After this screen's own id dispatch, the base class also receives every click.
        super.onClick(v)
    }

}
