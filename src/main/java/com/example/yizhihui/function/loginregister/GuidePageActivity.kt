/*
 * Shows four guide images in a ConvenientBanner that does not loop. Reaching the last page reveals
 * a button and hides the page dots, and leaving it reverses both. enterAppMain takes the clicked
 * View, opens MainActivity and finishes this screen, so Back does not return to the guide.
 */
package com.example.yizhihui.function.loginregister

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.example.yizhihui.R
import com.example.yizhihui.function.main.MainActivity

class GuidePageActivity : AppCompatActivity() {

    private lateinit var arrayList: ArrayList<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_guide_page)
        super.onCreate(savedInstanceState)
        initView()
        initGuidePage()
    }

    private fun initView() {
        // The order of the ids here is the page order.
        arrayList = ArrayList()
        arrayList.add(R.mipmap.guide_page_413)
        arrayList.add(R.mipmap.guide_page_423)
        arrayList.add(R.mipmap.guide_page_433)
        arrayList.add(R.mipmap.guide_page_443)
    }

    private fun initGuidePage(){
        // The creator inflates item_guide_page for each page, and LocalImageHolderView binds one
        // drawable id into it.
        findViewById<ConvenientBanner>(R.id.cb_test).setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): Holder<Int> {
                return LocalImageHolderView(itemView)
            }
            override fun getLayoutId(): Int {
                return R.layout.item_guide_page
            }
        }, arrayList).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
            .setPointViewVisible(true).setCanLoop(false)
            .setOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageSelected(index: Int) {
                    // Index 3 is the last of the four pages, so this number must change if images
                    // are added or removed.
                    if (index == 3) {
                        findViewById<Button>(R.id.btn_test).visibility = View.VISIBLE
                        findViewById<ConvenientBanner>(R.id.cb_test).setPointViewVisible(false);
                    } else {
                        findViewById<Button>(R.id.btn_test).visibility = View.GONE
                        findViewById<ConvenientBanner>(R.id.cb_test).setPointViewVisible(true);
                    }
                }
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                }
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                }
            })
    }

    /**
     * Binds one page's drawable resource id to its ImageView.
     */
    inner class LocalImageHolderView(itemView: View) : Holder<Int>(itemView) {
        private var mImageView: ImageView? = null

        override fun initView(itemView: View) {
            mImageView = itemView.findViewById(R.id.iv_guide_page)
            // FIT_XY stretches each image to fill the view regardless of its aspect ratio.
            mImageView!!.scaleType = ImageView.ScaleType.FIT_XY
        }

        override fun updateUI(data: Int?){
            // data is a drawable id from arrayList; the !! throws if it is null.
            mImageView!!.setImageResource(data!!)
        }
    }

    fun enterAppMain(v: View) {
        val intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
