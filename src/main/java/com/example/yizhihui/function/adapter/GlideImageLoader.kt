/*
 * Feeds images to a banner. String paths are turned into sized URLs, any other value is handed to
 * ImageLoadHelper unchanged, and each created view is a RoundImageView set up with
 * setCircleVal(12f).
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.widget.ImageView
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.utils.ImageLoadHelper
import com.example.yizhihui.view.RoundImageView
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        when (path) {
            is String -> {
                val url = GlobalValues.URL_GET_PATH + path + "&width=500&height=500"
                // context and imageView are asserted non-null here, so a null from the banner
                // throws a NullPointerException.
                ImageLoadHelper.init().with(context!!)
                    .loadToImage(url, imageView!!)
            }
            else -> ImageLoadHelper.init().with(context!!)
                .loadToImage(path, imageView!!)
        }
    }

    override fun createImageView(context: Context?): ImageView {
        val roundImageView = RoundImageView(context)
        roundImageView.setCircleVal(12f)
        return roundImageView
    }
}
