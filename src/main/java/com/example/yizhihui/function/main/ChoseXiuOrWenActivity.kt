/*
 * Lets the user pick between two post types and opens PostHuaxiuOrHuawen with the matching type
 * constant and label, finishing itself once that screen reports success. onCreate registers this
 * activity as the click listener for both choice rows and the close icon; onClick routes by view
 * id, and onActivityResult closes the chooser only for its own request code with RESULT_OK.
 */
package com.example.yizhihui.function.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.huatan.PostHuaxiuOrHuawen

class ChoseXiuOrWenActivity : BaseActivity() {
    /**
     * Request code shared by both post launches, so onActivityResult treats a result from either
     * post type the same way.
     */
    private val reqCode = 111;
    protected override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_chose_xiu_or_wen)
        super.onCreate(savedInstanceState)
        findViewById<LinearLayout>(R.id.line_huaxiu).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_huawen).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.line_huaxiu -> {
                val intent = Intent(getActivity(), PostHuaxiuOrHuawen::class.java)
                intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAXIU);
                intent.putExtra("post_name", "花秀")
                startActivityForResult(intent, reqCode)

            }
            R.id.line_huawen -> {
                val intent = Intent(getActivity(), PostHuaxiuOrHuawen::class.java)
                intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAWEN);
                intent.putExtra("post_name", "花问")
                startActivityForResult(intent, reqCode)
            }
            R.id.iv_close -> {
                this.finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed post returns to this chooser instead of closing it.
        if (requestCode==reqCode&&resultCode== RESULT_OK){
            this.finish()
        }
    }
}
