/*
 * Hosts three pages in a ViewPager tied to a TabLayout, plus two buttons that open other screens.
 * It registers with EventBus in onCreateView and unregisters in onDestroyView, so events arrive
 * only while the view exists, and two event types switch the pager to fixed page indexes.
 */
package com.example.yizhihui.function.flowergallery

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.yizhihui.R
import com.example.yizhihui.event.ScrollFlowerGalleryEvent
import com.example.yizhihui.event.ScrollPlantNoteEvent
import com.example.yizhihui.function.adapter.ViewPagerAdapter
import com.example.yizhihui.function.main.PlantNoteFragment
import com.example.yizhihui.function.profile.ConstellationAct
import com.example.yizhihui.function.profile.MyDeviceAct
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 花廊: 首页第一个标签。上方是"我的设备"和"星座测试"的入口，下方三页: 今日养护、看花说、植物笔记
 */
class FlowerGalleryFrag : Fragment() {
    private lateinit var viewPager: ViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_flower_gallery, container, false)
        // List order sets the page indexes: 0 TodayConservationFrag, 1 FlowerWords2Frag, 2
        // PlantNoteFragment; the event handlers rely on these numbers.
        val fragments = listOf(TodayConservationFrag(), FlowerWords2Frag(), PlantNoteFragment())
        viewPager = view.findViewById(R.id.viewPager)
        // Titles must stay in the same order as the fragments.
        viewPager.adapter = ViewPagerAdapter(childFragmentManager, fragments, listOf("今日养护", "看花说", "植物笔记"))
        // A limit of 3 keeps all pages alive, so switching tabs does not rebuild them.
        viewPager.offscreenPageLimit = fragments.size
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        view.findViewById<View>(R.id.btnMyDevice).setOnClickListener { MyDeviceAct.start(requireContext()) }
        view.findViewById<View>(R.id.btnConstellation).setOnClickListener { ConstellationAct.start(requireContext()) }
        // Paired with onDestroyView; a recreated view registers again because the old one was
        // unregistered.
        EventBus.getDefault().register(this)
        return view
    }

    // 看别人的花时点"去看看我的花": 回到我的花(今日养护)
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: ScrollFlowerGalleryEvent) {
        // Index 0 is TodayConservationFrag in the list built in onCreateView.
        viewPager.currentItem = 0
    }

    // 跳到植物笔记
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: ScrollPlantNoteEvent) {
        // Index 2 is PlantNoteFragment in the list built in onCreateView.
        viewPager.currentItem = 2
    }

    override fun onDestroyView() {
        // Unregistered before the view goes so handlers never touch a destroyed pager.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
