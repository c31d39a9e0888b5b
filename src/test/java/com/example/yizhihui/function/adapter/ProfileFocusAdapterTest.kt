/*
 * Binds three users whose bIAmFocused is "1", "2" and "0", and reads each one's follow button. "1"
 * shows the mutual-follow label, "2" shows the follow label and is the only selected button, and
 * "0" shows the already-followed label. Each position gets its own new holder, so no state carries
 * over between binds.
 */
package com.example.yizhihui.function.adapter

import android.widget.FrameLayout
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.bean.FocusUserBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileFocusAdapterTest {

    @Test
    fun followButtonShowsMutualFollowingOrFollowAgain() {
        val context = RuntimeEnvironment.getApplication()
        val users = arrayListOf("1", "2", "0").mapTo(ArrayList()) { state ->
            FocusUserBean().apply {
                name = "花友$state"
                bIAmFocused = state
            }
        }
        val adapter = ProfileFocusAdapter(context, users)

        val states = (0..2).map { position ->
            val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
            adapter.onBindViewHolder(holder, position)
            val button = holder.itemView.findViewById<TextView>(R.id.tv_focus_user)
            button.text.toString() to button.isSelected
        }

        assertEquals(listOf("互相关注" to false, "+ 关注" to true, "已关注" to false), states)
    }
}
