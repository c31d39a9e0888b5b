/*
 * Lays out a post's picture grid. init turns the screen width and widthType into fixed pixel
 * sizes. ItemAction then picks one of them by list.size, so every image in a post gets the same
 * size. It also loads the image and forwards clicks to itemClickCallBack if one was set.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.DensityUtils
import com.example.yizhihui.utils.ImageLoadHelper

class FlowerbedPostImageAdapter(val context: Context, val list: MutableList<String>, val widthType: Int = POTST_LIST) : BaseRcAdapter() {
    companion object {
        val POTST_LIST = 1
        val POTST_DETAIL = 2
    }

    private var mImageWidth1 = 0
    private var mImageWidth2 = 0
    private var mImageWidth3 = 0
    private var mImageWidth4 = 0

    internal lateinit var itemClickCallBack: ItemClickCallBack

    init {
        val windowManager = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // Usable width is the screen width less 42dp, e.g. 1080px at density 3 gives 1080 - 126 =
        // 954px.
        var imageWidth = dm.widthPixels - dm.density * (48 - 6)

        // POTST_LIST uses fixed dp sizes for one or two images, while any other widthType splits
        // the usable width, e.g. 954px and 477px.
        when (widthType) {
            POTST_LIST -> {
                mImageWidth1 = DensityUtils.dpToPx(context, 200)
                mImageWidth2 = DensityUtils.dpToPx(context, 112)
                mImageWidth4 = DensityUtils.dpToPx(context, 112)
            }

            else -> {
                mImageWidth1 = imageWidth.toInt()
                mImageWidth2 = (imageWidth / 2).toInt()
                mImageWidth4 = DensityUtils.dpToPx(context, 112)
            }
        }

        // Grids of three or more take a third of the usable width in both modes, e.g. 954 / 3 =
        // 318px.
        mImageWidth3 = (imageWidth / 3).toInt()
    }

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flowerbed_post_image
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val length = list.size

        val itemView = holder!!.itemView

        val ivPostImage = itemView.findViewById<ImageView>(R.id.ivPostImage)

        val layoutParams: ViewGroup.LayoutParams = ivPostImage.layoutParams

        // One image is square. Two fill the row in list mode and are square halves otherwise. Four
        // fill the row with a 112dp height, and three or five and more fill the row with a third
        // of the usable width as height.
        when (length) {
            1 -> {
                layoutParams.height = mImageWidth1
                layoutParams.width = mImageWidth1
            }

            2 -> {
                layoutParams.height = mImageWidth2
                layoutParams.width = if (widthType == POTST_LIST) WindowManager.LayoutParams.MATCH_PARENT else mImageWidth2
            }

            4 -> {
                layoutParams.height = mImageWidth4
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            }

            else -> {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = mImageWidth3
            }
        }

        ivPostImage.layoutParams = layoutParams

        // Each entry is appended to the base path with a fixed 500 by 500 size request.
        val url = GlobalValues.URL_GET_PATH + list[position] + "&width=500&height=500"

        ImageLoadHelper.init().with(context).loadToImage(url, ivPostImage)

        ivPostImage.setOnClickListener {
            // The check avoids touching the lateinit field before setItemClickCallBack, which
            // would throw UninitializedPropertyAccessException.
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it, position)
            }
        }

    }
}
