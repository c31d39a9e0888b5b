/*
 * Shows a mail text that scrolls within its own TextView, with three clickable views all routed to
 * onClick by id. Back finishes the activity. One view opens a shop link, but only if
 * isPkgInstalled finds a fixed package. The last opens ProfileFeedbackActivity with feedback_type
 * "1".
 */
package com.example.yizhihui.function.plantinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.profile.ProfileFeedbackActivity
import com.example.yizhihui.utils.ToastShow

class MailFromFlowersActivity : ToolBarActivity()
{
    private val TAG = "MailFromFlowersActivity"

    override
    fun onCreate(savedInstanceState: Bundle?)
    {
        setContentView(R.layout.activity_mail_from_flowers)
        super.onCreate(savedInstanceState)


        initEvents()
        initData()
    }

    private
    fun initEvents()
    {
        (findViewById(R.id.iv_tool_back) as ImageView).setOnClickListener(this)
        (findViewById(R.id.tv_go_to_have_a_look) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_want_to_say) as TextView).setOnClickListener(this)


        // ScrollingMovementMethod lets this TextView scroll its own text when the text is taller
        // than the view.
        var mailContent = findViewById(R.id.tv_mail_content) as TextView
        mailContent.movementMethod = ScrollingMovementMethod.getInstance()
    }

    private
    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which leaves pkgInfo null
     * and yields false.
     */
    fun isPkgInstalled(context: Context, pkgName: String): Boolean
    {
        var pkgInfo: PackageInfo?
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0)

        }
        catch (e: PackageManager.NameNotFoundException) {
            pkgInfo = null
            e.printStackTrace()
        }

        return pkgInfo != null
    }

    private
    /**
     * ACTION_VIEW leaves the choice of app to the system. Any exception from startActivity, such
     * as no activity handling the URI, is printed and swallowed, so the click then does nothing
     * visible.
     */
    fun gotoShop(activity: Activity, url: String)
    {
        try {
            var intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        }
        catch (e: Exception) {
            e.printStackTrace();
        }
    }

    private
    /**
     * Without the package, the user only gets a toast and an error log; no browser is tried.
     */
    fun goToHaveALook()
    {
        if(isPkgInstalled(this, "com.taobao.taobao")) {
            gotoShop(this, "https://item.taobao.com/item.htm?spm=a2oq0.12575281.0.0.50111debJJvWAw&ft=t&id=607260783858")
        }
        else {
            ToastShow.showToastDlg("您未安装淘宝客户端！", this)
            Log.e(TAG, "您还没有安装淘宝客户端！")
        }
    }

    override
    fun onClick(v: View)
    {
        // super.onClick runs before the id dispatch, so the base class sees every click too.
        super.onClick(v)
        when (v.id) {
            R.id.iv_tool_back -> finish()
            R.id.tv_go_to_have_a_look -> goToHaveALook()
            R.id.tv_want_to_say -> {
                val intent = Intent(this, ProfileFeedbackActivity::class.java)
                intent.putExtra("feedback_type", "1")
                startActivity(intent)
            }
        }
    }

    private
    fun initData()
    {

    }
}
