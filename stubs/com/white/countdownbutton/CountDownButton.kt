// Stands in for CountDownButton (com.white.countdownbutton): a Button that, when clicked with count-down enabled,
// is disabled and shows the seconds left (60 s) before it can be clicked again.
package com.white.countdownbutton

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.Button

class CountDownButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    private var enableCountDown = false
    private var timer: CountDownTimer? = null
    private var normalText: CharSequence = ""

    fun setEnableCountDown(enable: Boolean) {
        enableCountDown = enable
    }

    // the click listener runs first: it decides (setEnableCountDown) whether this click starts the count-down
    override fun performClick(): Boolean {
        val handled = super.performClick()
        if (enableCountDown && timer == null) start()
        return handled
    }

    private fun start() {
        normalText = text
        isEnabled = false
        timer = object : CountDownTimer(COUNT_DOWN_MS, 1000) {
            override fun onTick(left: Long) {
                text = "${(left + 999) / 1000}s"
            }

            override fun onFinish() {
                timer = null
                text = normalText
                isEnabled = true
            }
        }.start()
    }

    // stops a running count-down and gives the button back its text
    fun removeCountDown() {
        timer?.cancel()
        timer?.onFinish()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }

    companion object {
        private const val COUNT_DOWN_MS = 60_000L
    }
}
