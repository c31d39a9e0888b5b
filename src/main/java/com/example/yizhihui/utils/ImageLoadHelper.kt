/*
 * Wraps Glide so image loads are skipped rather than started against a finishing or destroyed
 * activity or a removed or detached fragment. Callers chain init(), then a with() overload, then
 * loadToImage. A rejected or null target leaves any previously set request manager in place.
 */
package com.example.yizhihui.utils

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class ImageLoadHelper {

    companion object {
        fun init():ImageLoadHelper{
            return ImageLoadHelper()
        }
    }

    /**
     * Set only by a with() call whose argument is non-null and passes its lifecycle check.
     */
    lateinit var requestManager:RequestManager

    fun with(context: Context?): ImageLoadHelper {
        context?.let {
            requestManager = Glide.with(it)
        }
        return this
    }

    fun with(activity: Activity?): ImageLoadHelper {
        activity?.let {
            // Glide refuses to start loads for a destroyed activity, so such activities are
            // skipped and the manager is left unset.
            if (it.isFinishing || it.isDestroyed) return@let
            requestManager = Glide.with(it)
        }
        return this
    }

    fun with(fragmentActivity: FragmentActivity?): ImageLoadHelper{
        fragmentActivity?.let {
            if (it.isFinishing || it.isDestroyed) return@let
            requestManager = Glide.with(it)
        }
        return this
    }

    fun with(fragment: Fragment?): ImageLoadHelper{
        fragment?.let {
            // A removing or detached fragment has no usable host, so it is skipped in the same
            // way.
            if (it.isRemoving || it.isDetached) return@let
            requestManager = Glide.with(it)
        }
        return this
    }

    fun loadToImage(uri:Any?, view: ImageView){
        // Does nothing when no with() call has succeeded, so no image is loaded and no error is
        // raised.
        if (!this::requestManager.isInitialized) return
        requestManager.load(uri).into(view)
    }

    fun getRequestManger():RequestManager?{
        if (!this::requestManager.isInitialized) return null
        return requestManager
    }

}
