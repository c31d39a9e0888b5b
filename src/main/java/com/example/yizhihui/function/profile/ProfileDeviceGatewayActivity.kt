/*
 * Shows one gateway's name and status and offers rename, reconfigure and version-info actions from
 * its rows. Gateway id, name and status arrive as intent extras and are copied into fields and
 * text views before the click handlers are wired. Every row and dialog button registers this
 * activity as its listener, so onClick routes all taps by view id. The three dialog builders all
 * assign the same bottomDialog field, so hiding it or looking up views in it always acts on the
 * dialog shown most recently. Renaming posts a form-encoded request through Fuel and, on success,
 * returns the new name as the activity result and finishes.
 */
package com.example.yizhihui.function.profile

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.gatewaysensor.GwAddReadyBeginActivity
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.net.URLEncoder

class ProfileDeviceGatewayActivity : ToolBarActivity() {
    //成员变量
    private lateinit var bottomDialog: Dialog
    /**
     * Decides which text showSelectDialog3 writes; within this class it is only read, never
     * reassigned.
     */
    private var bLatestVersion = true //是否当前为最新版本
    /**
     * Filled from the "gatewayId" extra and sent as gwId by delGatewayToServer.
     */
    var curGatewayId = ""
    private var mGatewayName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so its views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_profile_device_gateway)
        super.onCreate(savedInstanceState)
        initData()
        setTitle(mGatewayName)
        //初始化视图和事件
        initViewAndEvent()
        // Replaces the title with the label's text, which is the gateway name when initData found
        // one, otherwise the layout's own text.
        title = findViewById<TextView>(R.id.text_gw_dev_name).text
    }

    /**
     * Copies the launch extras into fields and fills the name and status labels; each label is
     * written only when its extra is non-null.
     */
    private fun initData() {
        //从上个页面传递过来的参数
        curGatewayId = intent.getStringExtra("gatewayId")
        mGatewayName = intent.getStringExtra("gatewayName")
        val gateway_status = intent.getStringExtra("gatewayStatus")

        if (mGatewayName != null) {
            val textViewDevName = findViewById(R.id.text_gw_dev_name) as TextView
            textViewDevName.text = mGatewayName
        }
        if (gateway_status != null) {
            val textViewDevStatus = findViewById(R.id.text_gw_dev_status) as TextView
            textViewDevStatus.text = gateway_status
        }
    }

    private fun initViewAndEvent() {
        //名字
        val linearLayoutModifyName = findViewById(R.id.line_modify_name) as LinearLayout
        linearLayoutModifyName.setOnClickListener(this)
        //重新配置
        val linearLayoutReConfig = findViewById(R.id.line_reconfig) as LinearLayout
        linearLayoutReConfig.setOnClickListener(this)
        //版本升级
        val linearLayoutVersionUpgrade = findViewById(R.id.line_version_upgrade) as LinearLayout
        linearLayoutVersionUpgrade.setOnClickListener(this)

    }

    //跳出编辑网关名称对话框
    private fun showSelectDialog() {
        // Each call creates a new dialog and overwrites bottomDialog, dropping the reference to
        // any previous one.
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_gw_modify_name, null);
        bottomDialog.setContentView(contentView)

        val modifyBtnCancel = contentView.findViewById(R.id.btn_modify_cancel) as Button
        val modifyBtnOk = contentView.findViewById(R.id.btn_modify_ok) as Button
        //网关名称输入框
        val etGwName = contentView.findViewById(R.id.ev_gw_modify_name) as EditText
        modifyBtnCancel.setOnClickListener(this)
        modifyBtnOk.setOnClickListener(this)
        // Pre-fills the input with the current gateway name so the user edits rather than retypes
        // it.
        etGwName.text = Editable.Factory.getInstance().newEditable(mGatewayName)
        //宽度设置，宽度是屏幕的宽度-margin
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // Example: on a 1080 px wide screen at density 3, dp2px(40f) gives 120, so the dialog is
        // 960 px wide.
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        //距离底部的距离
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams

        bottomDialog.setCanceledOnTouchOutside(true)
        // Although the style is BottomDialog, the window gravity centres the dialog on screen.
        bottomDialog.window.setGravity(Gravity.CENTER)
        bottomDialog.show()
    }
    /**
     * Dismisses whichever dialog was created last; called before any show method has run, the
     * lateinit field throws UninitializedPropertyAccessException.
     */
    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }

    //跳出删除网关对话框
    private fun showSelectDialog2() {
        // Builds the delete-confirmation dialog with the same sizing and placement as the rename
        // dialog.
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_gw_del_gw, null);
        bottomDialog.setContentView(contentView)

        val deleteBtnCancel = contentView.findViewById(R.id.btn_cancel1) as Button
        val deleteBtnOk = contentView.findViewById(R.id.btn_delete_ok) as Button
        deleteBtnCancel.setOnClickListener(this)
        deleteBtnOk.setOnClickListener(this)

        //宽度设置，宽度是屏幕的宽度-margin
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        //距离底部的距离
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams

        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window.setGravity(Gravity.CENTER)
        bottomDialog.show()
    }

    //跳出版本升级对话框
    private fun showSelectDialog3(versionNum: String) {
        // Builds the version dialog; its text depends on bLatestVersion and the given version
        // string.
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_gw_upgrade_ver, null);
        bottomDialog.setContentView(contentView)

        val upgradeBtnCancel = contentView.findViewById(R.id.btn_cancel2) as Button
        val upgradeBtnOk = contentView.findViewById(R.id.btn_upgrade_ok) as Button
        upgradeBtnCancel.setOnClickListener(this)
        upgradeBtnOk.setOnClickListener(this)
        // Example: with bLatestVersion true and versionNum "1.0.0", the version line reads
        // 当前已是最新版本(1.0.0) and the tip label is also replaced; otherwise only the version line
        // changes.
        if (bLatestVersion) {
            //显示"当前已是最新版本"
            val textViewTipMsg = bottomDialog.findViewById(R.id.tv_tip_msg) as TextView
            textViewTipMsg.text = "版本信息"

            val textViewLatestVersion = bottomDialog.findViewById(R.id.tv_latest_version) as
                    TextView
            textViewLatestVersion.text = "当前已是最新版本(" + versionNum + ")"
        } else {
            //显示"最新版本x.x.x"
            val textViewLatestVersion = bottomDialog.findViewById(R.id.tv_latest_version) as
                    TextView
            textViewLatestVersion.text = "最新版本(" + versionNum + ")"
        }

        //宽度设置，宽度是屏幕的宽度-margin
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        //距离底部的距离
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams

        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window.setGravity(Gravity.CENTER)
        bottomDialog.show()
    }

    /**
     * 复写Activity中的onActivityResult方法.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    //修改网关名称
    private fun modifyName() {
        showSelectDialog()
    }

    //重新配置
    private fun reConfig() {
        startActivity(Intent(this, GwAddReadyBeginActivity::class.java))
    }

    /**
     * Sends user id, token and current gateway id as a URL-encoded form body; the reply goes to a
     * DelGatewayResponse holding this activity, and exceptions raised while building or
     * dispatching the request are caught and discarded.
     */
    private fun delGatewayToServer() {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=DeviceInfoDelGateway" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                            + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                            + "&gwId=" + URLEncoder.encode(curGatewayId, "UTF-8")
                    )
                    .response(DelGatewayResponse(this))
        } catch (e: Exception) {
            val msg = e.message
        }
    }

    //删除网关
    private fun delGateway() {
        showSelectDialog2()
    }

    //版本升级
    private fun upgradeGateway() {
        // Both version strings are local, and the branch below has an empty body, so
        // bLatestVersion keeps its value and the dialog is shown in every case.
        val newestVersion = "1.0.0"
        val curVersion = "1.0.0"
        if (curVersion == newestVersion) {
            //版本相同时bLatestVersion保持为true
        }
        showSelectDialog3(newestVersion)
    }

    /**
     * Runs when the rename dialog's OK button is tapped; that button exists only in that dialog,
     * so bottomDialog is the rename dialog here.
     */
    private fun modifyGatewayNameBtnOK() {
        //网关名称输入框
        val etGwName = bottomDialog.findViewById(R.id.ev_gw_modify_name) as EditText
        val gatewayName = etGwName.text.toString()
        val lengthGwName = gatewayName.length
        // Length counts UTF-16 chars: 14 passes, 15 shows a toast and leaves the dialog open for
        // correction, and an empty name passes.
        if (lengthGwName > 14) {
            ToastShow.showToastDlg("名字长度不大于14个字符", this)
            return
        }
        hideSelectDialog()
        // The dialog is dismissed before the request, so a server error does not reopen it.
        modifyNameToServer(gatewayName)
    }

    private fun modifyNameToServer(name: String) {
        try {
            // Identifies the gateway by GlobalValues.gwIdFromHardware as gwHardwareId, not by
            // curGatewayId.
            Fuel.post(GlobalValues.URL_PATH).body("operationCode=ModifyGwName" +
                    "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                    + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                    + "&gwHardwareId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8")
                    + "&gwName=" + URLEncoder.encode(name, "UTF-8")
            )
                    .response {
                        // A non-200 status goes to showResponseMsg; otherwise the JSON body's
                        // retVal selects success or error handling.
                        _, response, result ->
                            if (response.statusCode != 200) {
                                GlobalValues.showResponseMsg(response, this)
                            } else {
                                //解析第一层
                                val responseData = String(response.data)
                                val jsonData = Json(responseData)
                                val jsonDictFirst = jsonData.obj()
                                val retVal = jsonDictFirst.getString("retVal")
                                when (retVal) {
                                    "1" -> {
                                        val toast = Toast.makeText(this,
                                                "名字修改成功", Toast.LENGTH_SHORT)
                                        toast.show()
                                        // Reuses the launching intent as the result, so the caller
                                        // gets the original extras plus gw_name.
                                        intent.putExtra("gw_name", name)
                                        setResult(RESULT_OK, intent)
                                        finish()
                                    }
                                    else -> {
                                        //解析第一层以获得错误信息
                                        val responseData = String(response.data)
                                        val jsonData = Json(responseData)
                                        val jsonDictFirst = jsonData.obj()
                                        val errMsg = jsonDictFirst.getString("errMsg")
                                        // Passes retVal and errMsg, prefixed with a method name
                                        // taken from the current thread's stack trace, to the
                                        // shared error handler.
                                        GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2]
                                                .methodName + ":" + errMsg, this)
                                    }
                                }
                            }
                    }
        } catch (e: Exception) {
            val msg = e.message
        }
    }

    /**
     * Only shows a toast and closes the dialog; no request is sent from here.
     */
    private fun deleteBtnOK() {
        //删除网关处理
        val toast = Toast.makeText(this,
                "delete btn", Toast.LENGTH_SHORT)
        toast.show()
        hideSelectDialog()
    }

    private fun upgradeBtnOK() {
        hideSelectDialog()
    }

    /**
     * 重载View.OnClickListener中的onClick接口.
     *
     * @param v
     */
    override fun onClick(v: View) {
        // The base class handles the click first; ids with no branch below are then ignored.
        super.onClick(v)
        val id = v.getId()
        when (id) {
            R.id.line_modify_name -> {
                modifyName()//"修改名称"
            }
            R.id.line_reconfig -> {
                reConfig()//"重新配置"
            }
            R.id.line_version_upgrade -> {
                upgradeGateway()//"版本升级"
            }
            R.id.btn_delete_ok -> {
                deleteBtnOK()
            }
            R.id.btn_modify_cancel -> {
                hideSelectDialog()
            }
            R.id.btn_modify_ok -> {
                modifyGatewayNameBtnOK()
            }
            R.id.btn_cancel2 -> {
                hideSelectDialog()
            }
            R.id.btn_upgrade_ok -> {
                upgradeBtnOK()
            }
        }
    }
}
