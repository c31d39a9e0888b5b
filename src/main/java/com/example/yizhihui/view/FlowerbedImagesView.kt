/*
 * Shows a set of rounded images from a list of picture ids. On construction it inflates a layout
 * and collects every RoundImageView inside nested LinearLayouts, in layout order. It then makes
 * the first image a large square and the rest smaller squares, with sizes based on screen width.
 * setImageData loads the i-th URL into the i-th collected view and reports taps by index to an
 * optional callback.
 */
package com.example.yizhihui.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

class FlowerbedImagesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {
    private val imageViewList: ArrayList<RoundImageView> = ArrayList()
    private val llBottomImages: LinearLayout
    private val mImageWidth1: Float
    private val mImageWidth2: Float
    /**
     * Checked with isInitialized before use, so taps before the setter runs do nothing.
     */
    private lateinit var itemClickCallBack: ItemClickCallBack

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    fun setImageData(data: List<String>) {
        val size = data.size
        // More than three ids reveal the bottom row; three or fewer hide it.
        if (size > 3) {
            llBottomImages.visibility = View.VISIBLE
        } else {
            llBottomImages.visibility = View.GONE
        }
        // An empty list means the layout held no RoundImageView, so nothing is loaded.
        if (imageViewList.size == 0) {
            Log.e("FlowerbedImagesView", "未读取到组件")
            return
        }
        // Pairing is by position: id i goes to collected view i, and a tap on it reports i.
        for (i in data.indices) {
            val pic_id = data[i]
            val image_url = GlobalValues.URL_GET_PATH + pic_id + "&width=500&height=500"
            val item = imageViewList[i]
            ImageLoadHelper.init().with(context).loadToImage(image_url, item)
            item.setOnClickListener { v ->
                if (this::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(v, i)
                }
            }
        }
    }

    /**
     * Depth-first walk: it descends into nested LinearLayouts and keeps RoundImageViews in child
     * order, ignoring other view types.
     */
    private fun traverseParent(viewGroup: LinearLayout) {
        val count = viewGroup.childCount
        for (i in 0 until count) {
            val child = viewGroup.getChildAt(i)
            if (child is LinearLayout) {
                traverseParent(child)
            } else if (child is RoundImageView) {
                imageViewList.add(child)
            }
        }
    }

    private fun resetImageSize() {
        if (imageViewList.size == 0) return
        val size = imageViewList.size
        for (i in 0 until size) {
            val item = imageViewList[i]
            val params = item.layoutParams
            // Only the first collected view gets the large square; every other view gets the
            // third-width square.
            if (i == 0) {
                params.width = mImageWidth1.toInt()
                params.height = mImageWidth1.toInt()
            } else {
                params.width = mImageWidth2.toInt()
                params.height = mImageWidth2.toInt()
            }
            item.layoutParams = params
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_flowerbed_picture_view, this)
        llBottomImages = findViewById(R.id.llBottomImages)
        // Must run after inflation and before resetImageSize, which sizes only the views collected
        // here.
        traverseParent(this)
        val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        val marginHorizontal = 42 * metrics.density //两边边距
        val width = metrics.widthPixels - marginHorizontal
        val subWidth = width / 3 //整成3份
        // Example: 1080 px wide at density 3 gives width 954, subWidth 318, large image 954 − 318
        // + 12 = 648.
        mImageWidth1 = width - subWidth + 4 * metrics.density
        mImageWidth2 = subWidth
        resetImageSize()
    }
}
