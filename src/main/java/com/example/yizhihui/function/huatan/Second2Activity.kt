/*
 * Builds a full-screen pager of images from the image_urls extra and opens it at image_position.
 * Each page is an ImageView made on demand, loaded by Glide, that closes the screen when tapped.
 */
package com.example.yizhihui.function.huatan

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.example.yizhihui.R
import kotlinx.android.synthetic.main.activity_second2.*

/**
 * 大图浏览：左右滑动查看帖子或聊天里的图片，从点开的那一张开始，点击图片返回
 */
class Second2Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_second2)
        // A missing list becomes an empty pager instead of failing.
        val urls = intent.getStringArrayListExtra("image_urls") ?: ArrayList()
        viewPager.adapter = ImagePagerAdapter(urls)
        // ViewPager clamps the index to the adapter range, so 5 with three URLs shows the last
        // image.
        viewPager.currentItem = intent.getIntExtra("image_position", 0)
    }

    inner class ImagePagerAdapter(private val urls: List<String>) : PagerAdapter() {
        override fun getCount(): Int = urls.size

        /**
         * instantiateItem returns the page view itself as the key, so an identity check is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.setOnClickListener { finish() }
            Glide.with(this@Second2Activity).load(urls[position]).into(imageView)
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
