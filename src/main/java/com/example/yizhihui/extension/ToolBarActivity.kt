/*
 * Base activity with a shared toolbar: onCreate sets the window background, locks portrait, then
 * finds the toolbar views by id, so the content view must already contain them once super.onCreate
 * returns. Tapping back calls onActivityFinish, then finish.
 */
package com.example.yizhihui.extension

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yizhihui.R

abstract class ToolBarActivity : BaseActivity() {
    var toolbar: LinearLayout? = null
    var textTitle: TextView? = null
    var btnCloseActivaty: LinearLayout? = null
    var rightContainer: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setBackgroundColor(resources.getColor(R.color.colorBackground))
        requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        toolbar = findViewById(R.id.toolbar)
        rightContainer = findViewById(R.id.right_container)
        textTitle = getView(R.id.toolbar_title)
        // The back-button view must be a LinearLayout, or this cast throws.
        btnCloseActivaty = getView(R.id.btn_back) as LinearLayout

        btnCloseActivaty?.setOnClickListener( this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_back -> {
                //点击关闭当前activity
                onActivityFinish()
                finish()
            }
        }
    }

    protected fun setTitle(title: String) {
        textTitle?.text = title
    }

    protected fun setRightContent(resource: Int) {
        // Inflated with no parent, so explicit params are set here: wrap-content width and the
        // container's full height; the layout's root must be a LinearLayout.
        val content = LayoutInflater.from(this).inflate(resource, null) as LinearLayout
        content.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        rightContainer?.addView(content)
    }

    /**
     * 销毁之前执行的动作
     */
    protected fun onActivityFinish() {

    }
}
