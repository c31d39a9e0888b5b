/*
 * Captures a bitmap of a view or of the whole activity window and delivers it through a callback.
 * From Android O onward it uses PixelCopy, which copies from the window surface asynchronously and
 * reports on the main thread. Older versions render the view's drawing cache synchronously
 * instead.
 */
package com.example.yizhihui.utils

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.PixelCopy
import android.view.View

object ScreenShotUtil {

    interface OnScreenShotResult {
        fun onResult(bitmap: Bitmap?)
    }

    fun screenShot(activity: AppCompatActivity, view: View?, onScreenShotResult: OnScreenShotResult) {
        var screenShotBitmap: Bitmap?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val window = activity.window
            // A null rectangle makes PixelCopy copy the entire window.
            var dest: Rect? = null
            if (view == null) {
                val decorView = window.decorView
                screenShotBitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888, true)
            } else {
                val locationArr = IntArray(2)
                view.getLocationInWindow(locationArr)
                screenShotBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888, true)
                // The source rectangle is in window coordinates, which matches the coordinates
                // PixelCopy reads from the window. For example, a 200×100 view at (40, 300) gives
                // Rect(40, 300, 240, 400).
                dest = Rect(locationArr[0],locationArr[1],locationArr[0]+view.width,locationArr[1]+view.height)
            }
            PixelCopy.request(activity.window,
                dest, screenShotBitmap,
                PixelCopy.OnPixelCopyFinishedListener {
                    // Any status other than SUCCESS is reported as a null bitmap.
                    if (it == PixelCopy.SUCCESS)
                        onScreenShotResult.onResult(screenShotBitmap!!)
                    else
                        onScreenShotResult.onResult(null)
                },
                    Handler(Looper.getMainLooper())
            )
        } else {
            getShotBeforeO(view,onScreenShotResult)
        }
    }

    fun getShotBeforeO(view: View?, onScreenShotResult: OnScreenShotResult){
        // With no view there is nothing to draw, so no result is delivered at all.
        view ?: return
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val cache = view.drawingCache
        // The cache bitmap is freed two lines later, so a mutable copy is what the caller
        // receives.
        val bitmap = cache.copy(Bitmap.Config.ARGB_8888, true)
        view.isDrawingCacheEnabled = false
        view.destroyDrawingCache()
        onScreenShotResult.onResult(bitmap)
    }


}
