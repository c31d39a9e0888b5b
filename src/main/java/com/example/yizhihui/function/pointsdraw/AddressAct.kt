/*
 * Shows the user's saved addresses fetched from the server and lets them add, edit or delete one.
 * When opened with an entry type it also lets them pick one to confirm. onCreate builds the list
 * and adapter, reads the optional launch bundle, then requests the list. The activity owns one
 * list that the adapter also holds, and every reload replaces that list's contents in place.
 * Changes made on other screens arrive as EventBus events: one triggers a reload, the other closes
 * this screen.
 */
package com.example.yizhihui.function.pointsdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.bean.AddressBean
import com.example.yizhihui.event.OperateAddressEvent
import com.example.yizhihui.event.RefreshPrizeEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.function.adapter.AddressAdapter
import com.example.yizhihui.function.dialog.ConfirmAddressDialog
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.listener.OnChildLongClickListener
import com.example.yizhihui.param.DeleteUserAddressParam
import com.example.yizhihui.param.GetUserAddressListParam
import com.example.yizhihui.utils.TurnDataUtil

import kotlinx.android.synthetic.main.act_address.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddressAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_address)
        super.onCreate(savedInstanceState)

        registerEventBus()
        // initView must run before initData, because initRecycler creates the list and adapter
        // that fillData writes into once the request returns.
        initView()
        initData()
    }

    /**
     * The adapter keeps this same instance, so it is only cleared and refilled, never reassigned
     * after initRecycler.
     */
    private lateinit var list: ArrayList<AddressBean>
    private lateinit var addressAdapter: AddressAdapter

    private fun initView() {
        tvTitle.text = getString(R.string.receive_address)
        btnEdit.text = getString(R.string.add)

        setOnclickListener(onClickListener, btnBack, btnEdit)

        initRecycler()
    }


    private fun initData() {
        parseIntent()
        getData()
    }

    /**
     * Set only when the intent carries a bundle under BUNDLE_KEY; confirmAddress checks
     * isInitialized before touching it.
     */
    private lateinit var bundle: Bundle
    /**
     * 0 (no bundle, or no ENTER_TYPE key) makes row taps do nothing; any other value lets a tap
     * confirm that address.
     */
    private var enterType = 0
    private fun parseIntent() {
        val bundleExtra = intent.getBundleExtra("BUNDLE_KEY")
        if (bundleExtra != null) {
            bundle = bundleExtra
            enterType = bundleExtra.getInt("ENTER_TYPE", 0)
        }
    }

    private fun getData() {
        HttpRequest.httpGet(this, GetUserAddressListParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // If the response cannot be turned into a list, nothing is filled and the current
                // rows stay as they are.
                TurnDataUtil.turnToList(response, AddressBean::class.java)?.let {
                    fillData(it)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@AddressAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }


    private fun fillData(data: List<AddressBean>) {
        list.clear()
        list.addAll(data)
        addressAdapter.notifyDataSetChanged()
    }

    private fun initRecycler() {
        list = ArrayList()
        val manager = LinearLayoutManager(this@AddressAct)
        rcAddress.layoutManager = manager

        addressAdapter = AddressAdapter(this@AddressAct, list)
        rcAddress.adapter = addressAdapter

        addressAdapter.setOnChildClickListener(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    R.id.btnedit -> {
                        // Passes the tapped bean so the next screen edits that address; saving
                        // there is expected to come back as an OperateAddressEvent.
                        AddAddressAct.start(this@AddressAct, list[position])
                    }
                    R.id.llAddress -> {
                        if (enterType != 0) {
                            confirmAddress(list[position])
                        }
                    }
                }

            }
        })

        addressAdapter.setOnChildLongClickListener(object : OnChildLongClickListener {
            override fun onItemLongClick(position: Int, view: View) {
                showDeleteDialog(position)
            }
        })
    }

    private fun confirmAddress(bean: AddressBean) {
        if (!this::bundle.isInitialized)
            return
        // Writes into the launch bundle itself, so its other extras go along and a later pick
        // overwrites the ADDRESS entry.
        bundle.putParcelable("ADDRESS", bean)
        ConfirmAddressAct.start(this, bundle)
    }

    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnBack -> onBackPressed()
            R.id.btnEdit -> {
                AddAddressAct.start(this)
            }
        }
    }

    private fun showDeleteDialog(position: Int) {
        ConfirmAddressDialog.getDialog(getString(R.string.delete),
                getString(R.string.delete_this_address), getString(R.string.define))
                .setOnCallBack(object : ConfirmAddressDialog.OnCallBack {
                    override fun onCallBack(view: View) {
                        // position is captured when the dialog opens, so it still refers to the
                        // row that was long-pressed at that moment.
                        deleteAddress(position)
                    }
                }).show(supportFragmentManager)
    }

    private fun deleteAddress(position: Int) {
        val id = list[position].id
        val param = DeleteUserAddressParam()
        // The address must carry an id; a null id throws here before any request is sent.
        param.id = id!!

        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Reloads the whole list instead of removing the row locally, so positions stay
                // aligned with the server's data.
                getData()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@AddressAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /* Event Bus */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: OperateAddressEvent) {
        // Reloads after an address is added or edited elsewhere.
        getData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveRefreshEvent(event: RefreshPrizeEvent) {
        // Closes this screen when the prize flow reports a refresh.
        onBackPressed()
    }

    companion object {
        /**
         * Without a bundle enterType stays 0, so the screen only manages addresses and does not
         * offer confirmation.
         */
        fun start(context: Context, bundle: Bundle? = null) {
            val intent = Intent(context, AddressAct::class.java)
            bundle?.let { intent.putExtra("BUNDLE_KEY", bundle) }
            context.startActivity(intent)
        }
    }
}
