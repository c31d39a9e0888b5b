/*
 * Checks that BaseLazyFragment calls onLazyLoad once, and only once the fragment is both created
 * and visible to the user. CountingFragment counts the calls. One fragment is added already
 * visible. The other is added hidden, then made visible, hidden and visible again, and must still
 * load only once.
 */
package com.example.yizhihui.base

import android.support.v4.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseLazyFragmentTest {

    class CountingFragment : BaseLazyFragment() {
        var loads = 0

        override fun onLazyLoad() {
            loads++
        }
    }

    @Test
    fun loadsOnceWhenBothCreatedAndShown() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val hidden = CountingFragment()
        hidden.userVisibleHint = false
        val shown = CountingFragment()
        activity.supportFragmentManager.beginTransaction().add(hidden, "hidden").add(shown, "shown").commitNow()

        assertEquals(0, hidden.loads)
        assertEquals(1, shown.loads)

        hidden.userVisibleHint = true
        hidden.userVisibleHint = false
        hidden.userVisibleHint = true
        assertEquals(1, hidden.loads)
    }
}
