/*
 * Checks a CommonConfirmDialog from getDialog inside a plain AppCompatActivity. Shown as a bottom
 * sheet with outside-cancel off, its window must sit at the bottom at full width and not be
 * cancelable. A tap on the positive button must reach the callback with that button's id and
 * remove the fragment. After the activity is recreated, the restored fragment must still show its
 * button texts.
 */
package com.example.yizhihui.function.dialog

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.example.yizhihui.R

@RunWith(RobolectricTestRunner::class)
class BaseDialogTest {

    @Test
    fun bottomDialogThatOnlyItsButtonsClose() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var answer: Int? = null
        val dialog = CommonConfirmDialog.getDialog("删除这个地址?", "取消", "删除")
            .setOnCallBack(object : CommonConfirmDialog.OnCallBack {
                override fun onCallBack(view: View) {
                    answer = view.id
                }
            })
        dialog.showBottom(true).setOutCancel(false)
        // show only queues a fragment transaction; executing it and idling the main looper makes
        // the dialog and its window exist before their attributes are read.
        dialog.show(activity.supportFragmentManager)
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()

        // The window attributes are read after show, so gravity and width reflect what
        // showBottom(true) applied when the dialog was set up.
        val params = dialog.dialog.window!!.attributes
        assertEquals(Gravity.BOTTOM, params.gravity)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width)
        assertFalse(dialog.isCancelable)

        dialog.view!!.findViewById<View>(R.id.btnPositive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.btnPositive, answer)
        // The lookup uses the tag "CommonConfirmDialog", so it holds only while show adds the
        // fragment under that tag; null here means the positive click dismissed it.
        assertNull(activity.supportFragmentManager.findFragmentByTag("CommonConfirmDialog"))

        // rebuilt by the system, as after a rotation, the dialog keeps its texts
        val shown = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        CommonConfirmDialog.getDialog("删除这个地址?", "取消", "删除").show(shown.get().supportFragmentManager)
        shown.get().supportFragmentManager.executePendingTransactions()
        // recreate destroys the activity and builds a new one from saved state. The fragment found
        // here was restored by the fragment manager, not by this test, so its texts must come from
        // state the dialog saved.
        val restored = shown.recreate().get().supportFragmentManager.findFragmentByTag("CommonConfirmDialog")!!
        assertEquals("删除", restored.view!!.findViewById<TextView>(R.id.btnPositive).text.toString())
    }
}
