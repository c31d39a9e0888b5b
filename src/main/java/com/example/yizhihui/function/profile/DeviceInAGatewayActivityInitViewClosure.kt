/*
 * Reacts to RecyclerView item clicks in DeviceInAGatewayActivity. It splits the clicked '+'-joined
 * sensor entry and records the position. When mAddSensorType is 2 it asks the user to confirm
 * binding the plant to the sensor; otherwise it shows the activity's select dialog.
 */
package com.example.yizhihui.function.profile

import com.autopicture.gui.CPDialog

class DeviceInAGatewayActivityInitViewClosure(internal val activity: DeviceInAGatewayActivity) : DeviceInAGatewayActivity.KotlinRecycleAdapter.IKotlinItemClickListener {
    /*
         * 响应 RecyclerView 的 Item 的点击事件
         * */
    override fun onItemClickListener(position: Int) {
        // Ignores clicks when the static list is null, empty or shorter than the position.
        if (DeviceInAGatewayActivity.list == null || DeviceInAGatewayActivity.list!!.isEmpty() || position >= DeviceInAGatewayActivity.list!!.size) {
            return
        }

        val strList = DeviceInAGatewayActivity.list!![position].split("+")
        activity!!.mCurPosition = position
        if (activity!!.mAddSensorType == 2) {
            var dialog = CPDialog(activity.getContext())
            dialog.setMessage("确定该植物与花棒绑定？")
            dialog.setCancelable(false)
            dialog.setPositiveButton("取消", null)
            // Only the button labelled 确认 carries a handler, which performs the binding with the
            // split fields.
            dialog.setNegativeButton("确认", BindClickListener(this, strList)).show()
        } else {
            activity!!.showSelectDialog()
        }
    }
}
