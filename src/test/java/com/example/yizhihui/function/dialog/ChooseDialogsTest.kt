/*
 * Shows each chooser dialog on a plain AppCompatActivity and reads its pickers and its callback.
 * showing() adds the dialog through the fragment manager, runs pending transactions and idles the
 * main looper, so dialog.view exists before it is read. The city dialog must list the bundled
 * provinces and answer its initial selection. The birthday dialog must report months counted from
 * one.
 */
package com.example.yizhihui.function.dialog

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.DatePicker
import android.widget.NumberPicker
import com.example.yizhihui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChooseDialogsTest {

    /**
     * Each test gets a fresh activity, because JUnit creates a new test instance for each method.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun showing(dialog: com.example.yizhihui.base.BaseDialog): View {
        dialog.show(activity.supportFragmentManager)
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.view!!
    }

    @Test
    fun cityDialogOffersTheShippedRegionsAndAnswersTheChosenOnes() {
        var chosen = listOf<String>()
        val view = showing(ChooseCityDialog.getDialog().setOnCallBack(object : ChooseCityDialog.OnCallBack {
            override fun onCallBack(province: String, city: String, area: String) {
                chosen = listOf(province, city, area)
            }
        }))

        val provinces = view.findViewById<NumberPicker>(R.id.npProvince).displayedValues
        // The count and the last entry pin the bundled province data; the initial city's area list
        // must also contain the district checked below.
        assertEquals(31, provinces.size)
        assertEquals("新疆维吾尔自治区", provinces.last())
        assertTrue(view.findViewById<NumberPicker>(R.id.npArea).displayedValues.contains("海淀区"))

        view.findViewById<View>(R.id.btnConfirm).performClick()
        // Confirming without moving any picker returns the first province, city and area.
        assertEquals(listOf("北京市", "市辖区", "东城区"), chosen)
    }

    @Test
    fun birthdayDialogAnswersMonthsCountedFromOne() {
        var chosen = listOf<String>()
        val view = showing(ChooseBirthdayDialog.getDialogFrag().setOnCallBack(object : ChooseBirthdayDialog.OnCallBack {
            override fun onCallBack(view: View?, year: String, month: String, day: String) {
                chosen = listOf(year, month, day)
            }
        }))

        // DatePicker months start at 0, so month 0 must come back as "1".
        view.findViewById<DatePicker>(R.id.datePicker).updateDate(1990, 0, 31)
        view.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(listOf("1990", "1", "31"), chosen)
    }
}
