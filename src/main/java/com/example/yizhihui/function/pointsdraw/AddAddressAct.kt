/*
 * Form screen for adding or editing a shipping address. start may pass an AddressBean as
 * "ADDRESS"; parseIntent then stores it in defaultData and prefills the form, and whether
 * defaultData is initialized later decides between editing and adding. The confirm button reads
 * and validates the fields, builds an AddUserAddressParam or EditUserAddressParam and sends it
 * through HttpRequest.httpGet. On success an OperateAddressEvent is posted and a dialog is shown
 * whose button leaves the screen. Province, city and area come only from the prefill or from
 * ChooseCityDialog.
 */
package com.example.yizhihui.function.pointsdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.bean.AddressBean
import com.example.yizhihui.event.OperateAddressEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.function.dialog.ChooseCityDialog
import com.example.yizhihui.function.dialog.ConfirmAddressDialog
import com.example.yizhihui.httpUtils.BaseParameter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.AddUserAddressParam
import com.example.yizhihui.param.EditUserAddressParam

class AddAddressAct : BaseActivity() {

    /**
     * Initialized only when the intent carries an address; the isInitialized checks act as the
     * edit-mode flag, so it must not be assigned in add mode.
     */
    private lateinit var defaultData: AddressBean
    /**
     * Refilled from the EditTexts on every confirm and read by addAddress or editAddress.
     */
    private var receiver = ""
    private var mobile = ""
    private var addressDetail = ""

    /**
     * Empty until the prefill or a ChooseCityDialog pick sets all three; validation rejects the
     * form while any of them is empty.
     */
    private var mProvince = ""
    private var mCity = ""
    private var mArea = ""

    /**
     * Shared by the back, confirm and area views and dispatched on view id; any other id is
     * ignored.
     */
    val onClickListener = object : View.OnClickListener {
        override fun onClick(it: View) {
            when (it.id) {
                R.id.btnConfirm -> {
                    getFilData()
                }

                R.id.btnChooseArea -> {
                    chooseProvince()
                }

                R.id.btnBack -> {
                    onBackPressed()
                }
            }
        }
    }

    companion object {
        /**
         * Passing no bean leaves out the extra, so the screen opens in add mode.
         */
        fun start(context: Context, addressBean: AddressBean? = null) {
            val intent = Intent(context, AddAddressAct::class.java)
            if (addressBean != null) {
                intent.putExtra("ADDRESS", addressBean)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_add_address)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.add_address)
        setOnclickListener(onClickListener, findViewById<ImageView>(R.id.btnBack),
                findViewById<TextView>(R.id.btnConfirm),
                findViewById<LinearLayout>(R.id.btnChooseArea))

    }

    private fun initData() {
        parseIntent()
    }

    private fun parseIntent() {
        val data = intent.getParcelableExtra<AddressBean>("ADDRESS")
        if (data != null) {
            defaultData = data
        }
        // With no extra, defaultData stays uninitialized and the form starts blank.
        if (this::defaultData.isInitialized) {
            fillDefaultData()
        }
    }

    private fun fillDefaultData() {
        // The bean must carry province, city and district; a null one throws here.
        mProvince = defaultData.province!!
        mCity = defaultData.city!!
        mArea = defaultData.district!!

        findViewById<EditText>(R.id.edtReceiver).setText(defaultData.name)
        findViewById<EditText>(R.id.edtMobile).setText(defaultData.phone)
        findViewById<EditText>(R.id.edtAddressDetail).setText(defaultData.address)
        // The three parts are joined with no separator, the same format chooseProvince uses.
        findViewById<TextView>(R.id.tvChooseArea).text = defaultData.province + defaultData.city + defaultData.district
    }

    private fun getFilData() {

        // Trimming makes whitespace-only input count as empty.
        receiver = findViewById<EditText>(R.id.edtReceiver).text.toString().trim()
        mobile = findViewById<EditText>(R.id.edtMobile).text.toString().trim()
        addressDetail = findViewById<EditText>(R.id.edtAddressDetail).text.toString().trim()

        // Checks run in this order and the first failure shows a toast and returns without
        // sending. For example, a 10-digit mobile passes the empty check but fails the length
        // check. Only the length is checked here, not the characters.
        when {
            receiver.isEmpty() -> {
                Toast.makeText(this@AddAddressAct, getString(R.string.please_fill)
                        + getString(R.string.receiver), Toast.LENGTH_SHORT).show()
                return
            }
            mobile.isEmpty() -> {
                Toast.makeText(this@AddAddressAct, getString(R.string.please_fill)
                        + getString(R.string.mobile), Toast.LENGTH_SHORT).show()
                return
            }
            mobile.length != 11 -> {
                Toast.makeText(this@AddAddressAct, getString(R.string.please_fill)
                        + getString(R.string.correct) + getString(R.string.mobile), Toast.LENGTH_SHORT).show()
                return
            }
            TextUtils.isEmpty(mProvince) || TextUtils.isEmpty(mCity) || TextUtils.isEmpty(mArea) -> {
                Toast.makeText(this@AddAddressAct, getString(R.string.please_choose)
                        + getString(R.string.shipping_address), Toast.LENGTH_SHORT).show()
                return
            }
            addressDetail.isEmpty() -> {
                Toast.makeText(this@AddAddressAct, getString(R.string.please_fill)
                        + getString(R.string.address_detail), Toast.LENGTH_SHORT).show()
                return
            }
        }
        // The bean passed to start decides the request type.
        if (this::defaultData.isInitialized) {
            editAddress()
        } else {
            addAddress()
        }
    }

    private fun addAddress() {
        sendData(AddUserAddressParam().apply {
            name = receiver
            phone = mobile
            province = mProvince
            city = mCity
            district = mArea
            address = addressDetail
        })
    }

    private fun editAddress() {
        sendData(EditUserAddressParam().apply {
            name = receiver
            phone = mobile
            province = mProvince
            city = mCity
            district = mArea
            address = addressDetail
            // The edited bean must carry an id; a null one throws here.
            id = defaultData.id!!
        })
    }

    private fun sendData(param: BaseParameter) {
        // onSuccess ignores the response body. On failure the server message is shown in a toast
        // and the form stays filled, so the user can confirm again.
        HttpRequest.httpGet(this@AddAddressAct, param, object : ResponseCallBack {
            override fun onSuccess(result: String) {
                post(OperateAddressEvent())
                showDialog()
            }

            override fun onFail(errorCode: Int, message: String) {
                Toast.makeText(this@AddAddressAct, message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun showDialog() {
        // The dialog's button calls onBackPressed, so the screen closes only after the user
        // acknowledges success.
        ConfirmAddressDialog.getDialog(getString(R.string.success), getString(R.string.save_address_successful)
                , getString(R.string.define))
                .setOnCallBack(object : ConfirmAddressDialog.OnCallBack {
                    override fun onCallBack(view: View) {
                        onBackPressed()
                    }
                }).setOutCancel(false).show(supportFragmentManager)
    }

    /**
     * 选择省级市级
     */
    private fun chooseProvince() {
        // The callback overwrites all three region fields and the label together, replacing any
        // prefilled region.
        ChooseCityDialog.getDialog().setOnCallBack(object : ChooseCityDialog.OnCallBack {
            override fun onCallBack(province: String, city: String, area: String) {
                mProvince = province
                mCity = city
                mArea = area
                findViewById<TextView>(R.id.tvChooseArea).text = mProvince + mCity + mArea
            }
        }).showBottom(true).show(supportFragmentManager)
    }
}
