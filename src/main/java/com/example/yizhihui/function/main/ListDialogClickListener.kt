/*
 * Handles a choice from a list dialog of plant actions by matching the text of the chosen label.
 * The delete and unbind choices open a confirmation CPDialog. Its confirm button hands this
 * listener to DeletePlantClickListener or UnbindPlantClickListener, and those read position,
 * dataList and plantId back from it. The bind choice checks the gateway and sensor counts in
 * GlobalValues, then starts one of two activities.
 */
package com.example.yizhihui.function.main

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast

import com.autopicture.gui.CPDialog
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.gatewaysensor.AddSensorTipMsgActivity
import com.example.yizhihui.function.profile.DeviceInAGatewayActivity

import kotlin.jvm.internal.Ref

/**
 * items.element must be an Array holding the same labels, in the same order, as the dialog shows,
 * because selectedIndex indexes into it.
 */
class ListDialogClickListener(
    private val adapter: HomeFragment.KotlinRecycleAdapter,
    private val items: Ref.ObjectRef<*>, val position : Int,
    val dataList: ArrayList<String>, val plantId: String
)
    : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, selectedIndex: Int) {
        // A label that matches none of the branches below falls through, and nothing happens.
        when((items.element as Array<*>)[selectedIndex]){
            "删除植物" ->{
                CPDialog(adapter.context).apply{
                    setMessage("确定删除该植物?")
                    setCancelable(false)
                    // The positive button carries the cancel text and has no listener, so the
                    // confirm action sits on the negative button.
                    setPositiveButton("取消",null)
                    setNegativeButton("确认",DeletePlantClickListener(this@ListDialogClickListener))
                    show()
                }
            }
            "解除花棒" ->{
                CPDialog(adapter.context).apply{
                    setMessage("确定解除该植物与花棒的绑定？")
                    setCancelable(false)
                    setPositiveButton("取消",null)
                    setNegativeButton("确认",UnbindPlantClickListener(this@ListDialogClickListener))
                    show()
                }
            }
            "绑定花棒" ->{
                // An empty gateway id stops the bind flow with a long toast, and no activity
                // starts.
                if(GlobalValues.gwIdFromHardware.isEmpty()){
                    Toast.makeText(adapter.context, "请先添加花盒", Toast.LENGTH_LONG).show()
                    return
                }
                // unbindPlantSensorSize is parsed with toInt(), so a non-numeric value throws. A
                // count of one or more opens the device list with this plant id and
                // add_sensor_type 2; otherwise the sensor tip screen opens.
                if(GlobalValues.unbindPlantSensorSize.toInt() >= 1){
                    Intent(adapter.context, DeviceInAGatewayActivity::class.java).also {
                        it.putExtra("plant_id", plantId)
                        it.putExtra("add_sensor_type", 2)
                        // The context can be null once the fragment is detached; the safe call
                        // then skips startActivity without an error.
                        adapter.context?.startActivity(it)
                    }
                }else{
                    Intent(adapter.context, AddSensorTipMsgActivity::class.java).also {
                        adapter.context?.startActivity(it)
                    }
                }
            }
        }
    }
}
