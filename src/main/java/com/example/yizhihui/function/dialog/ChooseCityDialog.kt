/*
 * Three linked NumberPickers for province, city and district, filled from a JSON asset parsed into
 * nested ordered maps. Picking a province refills the city picker and then the district picker;
 * picking a city refills only districts. Confirm reports the three displayed labels, and both
 * buttons close the dialog.
 */
package com.example.yizhihui.function.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseDialog
import com.example.yizhihui.utils.AddressProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

//选择省、市、区：数据来自 assets 里的行政区划文件 {省: {市: [区...]}}
class ChooseCityDialog : BaseDialog() {
    private lateinit var onCallBack: OnCallBack
    /**
     * Kept in file order; picker index positions depend on it.
     */
    private lateinit var areaData: Map<String, Map<String, List<String>>>
    private lateinit var npProvince: NumberPicker
    private lateinit var npCity: NumberPicker
    private lateinit var npArea: NumberPicker

    fun setOnCallBack(onCallBack: OnCallBack): ChooseCityDialog {
        this.onCallBack = onCallBack
        return this
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_choose_city
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            // If the asset cannot be read, initView stops here and pickers, buttons and size stay
            // unset.
            val json = AddressProvider.readAsset(rootView.context, ADDRESS_FILE) ?: return
            // LinkedHashMap keeps the file's key order, so index 2 in a picker is the third entry
            // in the file.
            areaData = Gson().fromJson(json, object : TypeToken<LinkedHashMap<String, LinkedHashMap<String, List<String>>>>() {}.type)
            npProvince = rootView.findViewById(R.id.npProvince)
            npCity = rootView.findViewById(R.id.npCity)
            npArea = rootView.findViewById(R.id.npArea)
            setValues(npProvince, areaData.keys.toList())
            npProvince.setOnValueChangedListener { _, _, _ -> onProvinceChanged() }
            npCity.setOnValueChangedListener { _, _, _ -> onCityChanged() }
            // Fills cities and districts for province 0 at start.
            onProvinceChanged()
            setOnclickListener(onClickListener, rootView.findViewById(R.id.btnCancel), rootView.findViewById(R.id.btnConfirm))
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Maps the province index back to its map by position; this matches the labels only because
     * both come from the same ordered map.
     */
    private fun cities(): Map<String, List<String>> = areaData.values.elementAt(npProvince.value)

    private fun onProvinceChanged() {
        setValues(npCity, cities().keys.toList())
        onCityChanged()
    }

    private fun onCityChanged() {
        // Example: province 0 and city 1 show the second city's district list.
        setValues(npArea, cities().values.elementAt(npCity.value))
    }

    private fun setValues(picker: NumberPicker, values: List<String>) {
        // Labels are cleared before the range changes and set again after it, since NumberPicker
        // rejects a label array shorter than its range; an empty list would give maxValue -1,
        // which NumberPicker also rejects, so every province and city needs at least one entry.
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = values.size - 1
        // Each refill resets the selection to the first entry.
        picker.value = 0
        picker.displayedValues = values.toTypedArray()
    }

    private val onClickListener = View.OnClickListener { v ->
        if (v.id == R.id.btnConfirm && ::onCallBack.isInitialized && ::areaData.isInitialized) {
            // Reports the shown labels, not the indexes.
            onCallBack.onCallBack(npProvince.displayedValues[npProvince.value], npCity.displayedValues[npCity.value],
                    npArea.displayedValues[npArea.value])
        }
        dismiss()
    }

    interface OnCallBack {
        fun onCallBack(province: String, city: String, area: String)
    }

    companion object {
        private const val ADDRESS_FILE = "pca.json"

        fun getDialog(): ChooseCityDialog {
            return ChooseCityDialog()
        }
    }
}
