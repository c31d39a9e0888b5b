/*
 * Keeps touch gestures with the attached view. Down and move ask ancestors not to intercept, up
 * lets them intercept again, and returning false leaves normal handling to the view.
 */
package com.example.yizhihui.function.plantinfo

import android.view.MotionEvent
import android.view.View

internal object PlantDetailOnTouchListener : View.OnTouchListener
{
    override
    fun onTouch(view: View, event: MotionEvent): Boolean
    {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                view.parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                view.parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_UP -> {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }

}
