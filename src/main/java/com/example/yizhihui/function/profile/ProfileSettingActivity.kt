/*
 * Settings screen that sends clicks from its rows, buttons and notification switch to handlers
 * through one shared click dispatcher. The notification switch is kept in step with the shared
 * GlobalValues.bNoticeSwitch flag. A click asks the server to store the opposite value, and only a
 * reply with retVal "1" flips the flag and the switch together. Logging out blanks the saved login
 * entries and the GlobalValues session fields, then returns RESULT_OK to the caller. initData must
 * run before initViewAndEvent so the switch's style listener exists when the saved state is
 * restored.
 */
package com.example.yizhihui.function.profile

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.autopicture.gui.CPDialog
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.loginregister.RegAgreement
import com.example.yizhihui.function.loginregister.UserProtocol
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder

/**
 * The activity is registered as the click listener for every interactive view, so all taps arrive
 * in onClick.
 */
class ProfileSettingActivity:ToolBarActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_setting)
        super.onCreate(savedInstanceState)

        setTitle("设置")

        initData()
        initViewAndEvent()
    }

    /**
     * Reads versionName of this app's own package from the PackageManager; initData shows it with
     * a V prefix, e.g. 1.2.0 becomes V1.2.0.
     */
    private fun getVersionName():String {
        var pm = getPackageManager()
        var pi = pm.getPackageInfo(this.getPackageName(), 0)
        var versionName = pi.versionName
        return versionName
    }

    private fun initData() {
        var tvUpgrade: TextView = findViewById(R.id.text_upgrade)
        tvUpgrade.setText("V" + getVersionName())

        var switchNotice:Switch = findViewById(R.id.switch_notice)
        // Starts in the unchecked style; the listener below swaps between s_true and s_false on
        // every checked-state change, including programmatic setChecked calls.
        switchNotice.setSwitchTextAppearance(this, R.style.s_false)
        switchNotice.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { p0, p1 ->

            if(p1){
                val switchNotice: Switch = findViewById(R.id.switch_notice)
                switchNotice.setSwitchTextAppearance(this,R.style.s_true)
            }
            else{
                val switchNotice: Switch = findViewById(R.id.switch_notice)
                switchNotice.setSwitchTextAppearance(this,R.style.s_false)
            }

        })
    }

    private fun initViewAndEvent() {
        var switchNotice:Switch = findViewById(R.id.switch_notice)
        switchNotice.setOnClickListener(this)

        // Restores the saved state. setChecked fires the change listener from initData, so the
        // style follows, but not the click listener, so no server request is sent here.
        if (GlobalValues.bNoticeSwitch == "1")
        {
            var switchNotice3:Switch = findViewById(R.id.switch_notice)
            switchNotice3.setChecked(true)
        }

        var lineBinding: LinearLayout = findViewById(R.id.line_binding_info)
        lineBinding.setOnClickListener(this)

        var lineClear: LinearLayout = findViewById(R.id.line_clear_cache)
        lineClear.setOnClickListener(this)

        var lineUpgrade: LinearLayout = findViewById(R.id.line_upgrade_version)
        lineUpgrade.setOnClickListener(this)

        var tvChange: TextView = findViewById(R.id.tv_change_user_login)
        tvChange.setOnClickListener(this)

        var tvExit: TextView = findViewById(R.id.tv_exit)
        tvExit.setOnClickListener(this)

        var line1:LinearLayout = findViewById(R.id.line_user_protocol_1)
        line1.setOnClickListener(this)

        var line2:LinearLayout = findViewById(R.id.line_user_protocol_2)
        line2.setOnClickListener(this)

        var lineSafe:LinearLayout = findViewById(R.id.line_safe_center)
        lineSafe.setOnClickListener(this)


        // When not logged in, the exit text is disabled and greyed, so its taps never reach
        // exit().
        if( ! GlobalValues.bHasLogined)
        {
            var tvExit1: TextView = findViewById(R.id.tv_exit)
            tvExit1.setEnabled(false)
            var tvExit2: TextView = findViewById(R.id.tv_exit)
            tvExit2.setTextColor(Color.GRAY)
        }

        // These two views are disabled whatever the login state, so taps do not reach their
        // handlers in onClick.
        var tvChange1: TextView = findViewById(R.id.tv_change_user_login)
        tvChange1.setEnabled(false)

        var lineBinding1: LinearLayout = findViewById(R.id.line_binding_info)
        lineBinding1.setEnabled(false)
    }

    /**
     * Requests the opposite of the stored value: "1" sends "0", and anything else, including an
     * empty flag, sends "1". The global flag is not changed here; setGTSwitch changes it once the
     * server accepts.
     */
    private fun switchNotice() {
        if(GlobalValues.bNoticeSwitch=="1")
        {
            setGTSwitch("0")
        }
        else
        {
            setGTSwitch("1")
        }
    }

    /**
     * Posts a form-encoded SetGTSwitch request with the session id and token, each value
     * URL-encoded as UTF-8. The reply is handled later in the callback; the catch logs exceptions
     * thrown while the request is built and queued.
     */
    private fun setGTSwitch(type:String){
        try{
            var url = GlobalValues.URL_PATH

            Fuel.post(url)
                    .body(
                            "operationCode=SetGTSwitch" +"&"
                                    +"userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +"&"
                                    +"userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +"&"
                                    +"switchValue=" + URLEncoder.encode(type, "UTF-8") )
                    .response {
                        request, response, result ->
                        if( response.statusCode != 200)
                        {
                            // A non-200 status is reported through showResponseMsg and leaves the
                            // flag unchanged.
                            GlobalValues.showResponseMsg(response,this)
                        }
                        else
                        {
                            // The body is parsed as a JSON object; retVal "1" is success, and any
                            // other value is read together with an errMsg field.
                            var retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                            when(retVal)
                            {
                                "1" ->
                                {
                                    // Server accepted the change: flip the local switch state
                                    if(GlobalValues.bNoticeSwitch=="1")
                                    {
                                        // Example: with the flag at "1" the request sent "0"; on
                                        // success the switch is unchecked and the flag becomes
                                        // "0", matching what the server stored.
                                        var switchNotice: Switch = findViewById(R.id.switch_notice)
                                        switchNotice.setChecked(false)
                                        GlobalValues.bNoticeSwitch = "0"
                                    }
                                    else
                                    {
                                        var switchNotice: Switch = findViewById(R.id.switch_notice)
                                        switchNotice.setChecked(true)
                                        GlobalValues.bNoticeSwitch = "1"
                                    }
                                }
                                else ->
                                {
                                    var errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                    // The method name from stack frame 2 prefixes errMsg before
                                    // handleErrMsg receives retVal and the message.
                                    Thread.currentThread().stackTrace[2].apply { GlobalValues.handleErrMsg(retVal,this.methodName + ":" + errMsg, this@ProfileSettingActivity) }
                                }
                            }
                        }
                    }

        }catch(e: Exception){
            Log.e("Exception","error msg = " + e.message)
        }

    }


    private fun personalInfo()
    {
        var toast = Toast.makeText(this,"personal Info",Toast.LENGTH_SHORT)
        toast.show()
        var intent = Intent(this, ProfileSettingPersonalInfo::class.java)
        startActivity(intent)
    }

    /**
     * Builds a four-line message from fixed strings and R.string.software_version, not the package
     * versionName that initData shows. The dialog can't be dismissed by back or by touching
     * outside it, and its single button only closes it.
     */
    private fun aboutUs()
    {
        var projectName: String = "\n项目名称：宜植惠\n"
        var version: String = "当前版本：" + resources.getString(R.string.software_version)
        var company: String ="\n公司名称：示例科技\n"
        var authority: String = "版本授权：示例科技"
        var msg: String = projectName + version + company + authority
        var alertDialog: AlertDialog.Builder = AlertDialog.Builder(this )

        alertDialog.setTitle("关于我们")
        alertDialog.setMessage(msg)
        alertDialog.setCancelable(false)
        alertDialog.setNegativeButton("确定",DialogInterface.OnClickListener { dialog, which ->  } )
        alertDialog.show()
    }

    /**
     * The confirm listener is attached to the button labelled 确认 and sets the cache-size label to
     * 0M; the 取消 button gets a null listener.
     */
    private fun clearCache()
    {
        var dialog = CPDialog(this)
        dialog.setMessage("确定清除缓存?")
        dialog.setCancelable(false)
        dialog.setPositiveButton("取消",null)
        dialog.setNegativeButton("确认",object :View.OnClickListener{
            override fun onClick(p0: View?) {
                var tvClear: TextView = findViewById(R.id.text_clear_cache)
                tvClear.setText("0M")
            }
        }).show()
    }

    private fun upgrade()
    {
        var intent = Intent(this,CheckVersionUpgradeActivity::class.java)
        startActivity(intent)
    }

    private fun exit()
    {
        // Set before the login check, so it becomes true even when no one is logged in.
        GlobalValues.bIsExitOperation= true
        if (GlobalValues.bHasLogined){
            // Blanks the four saved login entries rather than removing them; commit writes them
            // synchronously before the activity finishes.
            val shared: SharedPreferences = getSharedPreferences("loginToken", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = shared.edit()
            editor.putString("userId", "");
            editor.putString("userToken", "");
            editor.putString("gwIdFromHardware", "");
            editor.putString("isPushIdOK", "")
            editor.commit()

            // Clears the in-memory session so later code sees no login; bHasLogined false also
            // keeps the exit text disabled on a reopened settings screen.
            GlobalValues.userLoginId	= "";
            GlobalValues.userLoginToken	= ""
            GlobalValues.bHasLogined	= false;
            GlobalValues.gwIdFromHardware = "";
            sendUpdateMsg();
            // Returns the launching intent unchanged with RESULT_OK so the caller can react to the
            // logout.
            setResult(RESULT_OK, this.getIntent())
            finish()
        }else{
            ToastShow.showToastDlg("用户还没登陆",this)
        }
    }

    private fun bindingUserInfo()
    {
        var intent = Intent(this,BindingUserInfoActivity::class.java)
        startActivity(intent)
    }

    private fun changeUserLogin()
    {
        var toast = Toast.makeText(this,"change user login",Toast.LENGTH_SHORT)
        toast.show()
        var intent = Intent(getActivity(), ProfilePostActivity::class.java)
        startActivity(intent)
    }

    private fun userProtocol1() {

        var intent = Intent(getActivity(), UserProtocol::class.java)
        startActivity(intent)
    }

    private fun userProtocol2() {

        var intent = Intent(getActivity(),RegAgreement::class.java)
        startActivity(intent)
    }

    private fun safeCenter() {
        var intent = Intent(getActivity(),Logoff1Activity::class.java)
        startActivity(intent)

    }
    /**
     * Dispatches by view id after the base class handles the click; ids not listed are ignored
     * here.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id) {
            R.id.line_clear_cache ->clearCache()
            R.id.line_upgrade_version ->upgrade()
            R.id.tv_exit ->exit()
            R.id.switch_notice -> switchNotice()
            R.id.line_binding_info -> bindingUserInfo()
            R.id.tv_change_user_login -> changeUserLogin()
            R.id.line_user_protocol_1 -> userProtocol1()
            R.id.line_user_protocol_2 -> userProtocol2()
            R.id.line_safe_center -> safeCenter()
        }
    }

    private fun sendUpdateMsg() {
    }
}
