/*
 * Lets the user add a flower box, add a flower stick or buy equipment. On creation, if no gateway
 * hardware id is cached in GlobalValues, it fetches gateway info and stores the first entry's ids
 * there; addSensor later reads that cache to decide whether a sensor can be added. Adding a flower
 * box first checks location permissions, and onRequestPermissionsResult continues to gateway setup
 * only when every requested permission is granted. The buy button opens a shop URL only if a
 * specific app package is installed.
 */
package com.example.yizhihui.function.flowergallery

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.bean.GwInfoBean
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.gatewaysensor.AddSensorTipMsgActivity
import com.example.yizhihui.function.gatewaysensor.GwAddReadyBeginActivity
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.GetGwInfoParam
import com.example.yizhihui.utils.ToastShow
import com.example.yizhihui.utils.TurnDataUtil

class AddEquipmentAct : BaseActivity(), View.OnClickListener {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * this screen's own request.
     */
    private val REQUEST_PERMISSION = 9627 // 权限申请自定义码

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_add_equipment)
        super.onCreate(savedInstanceState)
        setOnclickListener(
            this,
            findViewById<LinearLayout>(R.id.btnAddFlowerBox),
            findViewById<LinearLayout>(R.id.btnAddFlowerStick),
            findViewById<ImageView>(R.id.btnBack),
            findViewById<TextView>(R.id.btnBuyEquipment)
        )
        // The fetch runs only while no hardware id is cached, so once it is filled, later openings
        // skip the network call.
        if (GlobalValues.gwIdFromHardware.isEmpty()) {
            getGwInfo()
        }
        DeleteActivityApplication.addActivity(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnAddFlowerBox -> judgePermission()
            R.id.btnAddFlowerStick -> addSensor()
            R.id.btnBack -> onBackPressed()
            R.id.btnBuyEquipment -> buyEquipment()
        }
    }

    private fun getGwInfo() {
        val param = GetGwInfoParam()
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val gwInfoLs = TurnDataUtil.turnToList(response, GwInfoBean::class.java)
                // Only the first gateway in the list is used; a null or empty list leaves
                // GlobalValues unchanged, so addSensor keeps showing the add-flower-box-first
                // message.
                if (gwInfoLs != null && gwInfoLs.size > 0) {
                    GlobalValues.gwIdFromServer = gwInfoLs[0].gwServerId!!
                    GlobalValues.gwIdFromHardware = gwInfoLs[0].gwHardwareId!!
                    GlobalValues.unbindPlantSensorSize = gwInfoLs[0].unbindPlantSensorSize!!
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@AddEquipmentAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })

    }

    private fun addSensor() {
        // A sensor needs an existing gateway, so an empty hardware id blocks the sensor flow and
        // shows a prompt instead.
        if (GlobalValues.gwIdFromHardware.isEmpty()) {
            ToastShow.showToastDlg(getString(R.string.please_add_flower_box_first), this)
        } else {
            val addValve = Intent(this, AddSensorTipMsgActivity::class.java)
            startActivity(addValve)
        }
    }

    private fun addGateway() {
        val addGateway = Intent(this, GwAddReadyBeginActivity::class.java)
        startActivity(addGateway)
    }

    fun judgePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions: Array<String> = arrayOf<String>(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            val requestPerms = ArrayList<String>()
            // Collects only the permissions not yet granted; for example, if fine location is
            // granted and coarse is not, only coarse is requested.
            permissions.forEach {
                if (checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED) {
                    requestPerms.add(it)
                }
            }
            // An empty list means everything is already granted, so gateway setup starts without
            // showing a dialog.
            if (requestPerms.size > 0) {
                ActivityCompat.requestPermissions(this, requestPerms.toTypedArray<String>(), REQUEST_PERMISSION)
            } else {
                addGateway()
            }
        } else {
            // Below Android M, permissions are granted at install time, so no runtime check is
            // needed.
            addGateway()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION) {
            // A return inside the inline forEachIndexed exits onRequestPermissionsResult entirely,
            // so one denied entry shows the toast and skips addGateway.
            permissions.forEachIndexed { index: Int, _ ->
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.please_grant_permission), Toast.LENGTH_SHORT).show()
                    return
                }
            }
            addGateway()
        }
    }

    private fun buyEquipment(){
        val packageName = "com.taobao.taobao"
        // Checking the package first avoids firing the view intent when the shop app is missing.
        if (isPkgInstalled(this,packageName)){
            val url ="https://item.taobao.com/item.htm?spm=a2oq0.12575281.0.0.50111debJJvWAw&ft=t&id=607260783858"
            gotoShop(this, url)
        }else{
            ToastShow.showToastDlg("您未安装淘宝客户端！", this)
        }
    }

    private fun isPkgInstalled(context: Context, pkgName: String): Boolean {
        var packageInfo: PackageInfo?
        packageInfo = try {
            context.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        return packageInfo != null
    }


    private fun gotoShop(activity: Activity, shareUrl: String) {
        // Any failure to start the ACTION_VIEW intent is caught and only printed, so the screen
        // stays open with no message.
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val contentUrl = Uri.parse(shareUrl)
            intent.setData(contentUrl)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Convenience launcher; any Context works, though a non-Activity context may need
         * FLAG_ACTIVITY_NEW_TASK, which is not set here.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AddEquipmentAct::class.java))
        }
    }
}
