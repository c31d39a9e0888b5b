/*
 * Fragment base that calls onLazyLoad once per created view, only after the view exists and the
 * fragment is visible to the user. Either onActivityCreated or setUserVisibleHint may come first,
 * and each one tries the load. Also offers EventBus registration that is undone in onDestroy.
 */
package com.example.yizhihui.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import org.greenrobot.eventbus.EventBus

//懒加载Fragment：界面创建完成且对用户可见时才调用一次onLazyLoad()
abstract class BaseLazyFragment : Fragment() {
    private var isViewCreated = false
    private var isLoaded = false

    abstract fun onLazyLoad()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isViewCreated = true
        tryLazyLoad()
    }

    /**
     * In a ViewPager this can arrive before the view exists; tryLazyLoad then waits for
     * onActivityCreated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        tryLazyLoad()
    }

    private fun tryLazyLoad() {
        // Example: a true hint before creation does nothing; onActivityCreated then loads; a later
        // true hint is ignored because isLoaded is already set.
        if (isViewCreated && userVisibleHint && !isLoaded) {
            isLoaded = true
            onLazyLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 界面销毁后重新创建时需要再加载一次
        isViewCreated = false
        isLoaded = false
    }

    // support-fragment 28 没有 requireView()
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")

    fun setOnClickListener(l: View.OnClickListener, vararg views: View) {
        for (view in views) {
            view.setOnClickListener(l)
        }
    }

    /**
     * Guarded because EventBus throws when the same subscriber registers twice.
     */
    fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    /**
     * Unregistered before super.onDestroy so no more events reach a destroyed fragment.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
