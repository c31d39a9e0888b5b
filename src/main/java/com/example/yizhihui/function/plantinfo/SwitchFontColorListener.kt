/*
 * Restyles the switch_notice switch in the monitor record screen whenever the observed switch
 * changes: checked applies style s_true and unchecked applies s_false, both resolved through the
 * observed switch's context.
 */
package com.example.yizhihui.function.plantinfo

import android.view.View
import android.widget.CompoundButton
import android.widget.Switch

import com.example.yizhihui.R

class SwitchFontColorListener(
        private val switchView: Switch, private val activity: PlantListItemDetailMonitorRecordActivity
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            (activity.findViewById<View>(R.id.switch_notice) as Switch).setSwitchTextAppearance(switchView.context, R.style.s_true)
        } else {
            (activity.findViewById<View>(R.id.switch_notice) as Switch).setSwitchTextAppearance(switchView.context, R.style.s_false)
        }
    }
}
