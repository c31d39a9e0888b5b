/*
 * Shows a splash layout for three seconds, then opens GuidePageActivity on the first launch or
 * MainActivity otherwise. onCreate reads and clears the isFirst flag and posts mRunnable;
 * onDestroy removes it so the splash does not navigate after it is destroyed.
 */
package com.example.yizhihui.function.loginregister

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.example.yizhihui.R
import com.example.yizhihui.function.main.MainActivity

class SplashActivity : AppCompatActivity() {

    private var mDelayHandler:Handler? = null
    private var mIsFirst:Boolean = false
    private val SPLASH_DELAY:Long = 3000//3s

    private val mRunnable:Runnable = Runnable{
        if (!isFinishing)
        {
            if(mIsFirst){
                val intent:Intent = Intent(this,GuidePageActivity::class.java)
                startActivity(intent)
            }else{
                val intent = Intent(this,MainActivity::class.java)
                startActivity(intent)
            }
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_splash)
        super.onCreate(savedInstanceState)

        var pref = getSharedPreferences("loginToken",MODE_PRIVATE)
        // Defaults to true, so a missing key means first launch; false is committed at once, so
        // only this launch sees true.
        mIsFirst = pref.getBoolean("isFirst",true)
        var editor = pref.edit()
        editor.putBoolean("isFirst",false)
        editor.commit()
        mDelayHandler = Handler()
        mDelayHandler!!.postDelayed(mRunnable,SPLASH_DELAY)
    }

    public override fun onDestroy() {

        if (mDelayHandler != null)
            mDelayHandler!!.removeCallbacks(mRunnable)

        super.onDestroy()
    }

}
