/*
 * Binds the second of two addresses into a new holder and checks the item. The receiver's name and
 * phone appear in their own views. The address appears as province, city, district and street
 * joined with no separator. A click on the item's layout reports position 1 to the listener set
 * with setOnChildClickListener. The empty AddressBean at position 0 makes sure the reported
 * position is the bound one, not a default of zero.
 */
package com.example.yizhihui.function.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.bean.AddressBean
import com.example.yizhihui.listener.ItemClickCallBack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AddressAdapterTest {

    @Test
    fun itemShowsReceiverAndFullAddressAndReportsItsClick() {
        val context = RuntimeEnvironment.getApplication()
        val bean = AddressBean().apply {
            name = "李明"
            phone = "13800000000"
            province = "浙江省"
            city = "杭州市"
            district = "西湖区"
            address = "文三路 1 号"
        }
        val adapter = AddressAdapter(context, arrayListOf(AddressBean(), bean))
        var clicked = -1
        adapter.setOnChildClickListener(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                clicked = position
            }
        })

        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 1)

        val item = holder.itemView
        assertEquals(2, adapter.itemCount)
        assertEquals("李明", item.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("13800000000", item.findViewById<TextView>(R.id.tvTelnum).text.toString())
        assertEquals("浙江省杭州市西湖区文三路 1 号", item.findViewById<TextView>(R.id.tvAddress).text.toString())
        // The click goes to llAddress, not to the root itemView.
        item.findViewById<View>(R.id.llAddress).performClick()
        assertEquals(1, clicked)
    }
}
