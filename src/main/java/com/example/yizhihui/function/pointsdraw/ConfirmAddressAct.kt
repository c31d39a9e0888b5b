/*
 * Shows a shipping-confirmation screen for either a points-exchange gift or a won prize, then
 * sends the chosen address to the server. start packs a Bundle under BUNDLE_KEY, and parseIntent
 * reads it back in onCreate. parseIntent fills the address views and stores enterType. For type 1
 * it renders the gift straight from the bundle; for type 2 it fetches the prize order by id and
 * renders it when the reply arrives. The confirm button branches on the same enterType to build an
 * ExchangeGoodsParam or an OrderConfirmParam from the stored address, and httpRequest sends either
 * one. A missing bundle, an unknown type or a missing prize order id shows an error toast and
 * leaves the screen.
 */
package com.example.yizhihui.function.pointsdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.bean.AddressBean
import com.example.yizhihui.bean.OrderPrizeBean
import com.example.yizhihui.bean.PointsGiftListBean
import com.example.yizhihui.event.RefreshPrizeEvent
import com.example.yizhihui.event.UpdateExchangeGoodsEvent
import com.example.yizhihui.event.UpdateProfilePointsActEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.httpUtils.BaseParameter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.ExchangeGoodsParam
import com.example.yizhihui.param.GetOrderDetailParam
import com.example.yizhihui.param.OrderConfirmParam
import com.example.yizhihui.utils.ImageLoadHelper
import com.google.gson.Gson

class ConfirmAddressAct : BaseActivity() {

    // 传递过来的信息
    // enterType：1 积分兑换，2 中奖奖品
    private var enterType: Int = 0
    /**
     * Assigned only when the bundle carries ADDRESS; fillAddress and both confirm methods read it,
     * so it must be set before the confirm button is used.
     */
    private lateinit var address: AddressBean

    /**
     * Set only for enterType 1, from the POINTS_GIFT parcelable.
     */
    private lateinit var exchangeGood: PointsGiftListBean
    /**
     * Set only for enterType 2; used both to load the prize details and to confirm that same
     * order.
     */
    private lateinit var orderId: String

    companion object {
        /**
         * Wraps the caller's bundle as a single extra under BUNDLE_KEY; the bundle should hold
         * ADDRESS, ENTER_TYPE and, depending on the type, POINTS_GIFT or PRIZE_ORDER_ID.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, ConfirmAddressAct::class.java)
            intent.putExtra("BUNDLE_KEY", bundle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_confirm_address)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.shipping_address)
        setOnclickListener(
            onClickListener,
            findViewById<ImageView>(R.id.btnBack),
            findViewById<TextView>(R.id.btnConfirm)
        )
    }

    private fun initData() {
        parseIntent()
    }

    private fun parseIntent() {
        val bundle = intent.getBundleExtra("BUNDLE_KEY")
        if (bundle == null) {
            error()
            return
        }
        val address = bundle.getParcelable<AddressBean>("ADDRESS")
        if (address != null) {
            this.address = address
            fillAddress()
        }
        // getInt yields 0 when ENTER_TYPE is absent, which falls through to the error branch.
        this.enterType = bundle.getInt("ENTER_TYPE")
        when (enterType) {
            1 -> {
                // Type 1 requires POINTS_GIFT; without it the !! throws instead of showing the
                // error toast.
                this.exchangeGood = bundle.getParcelable<PointsGiftListBean>("POINTS_GIFT")!!
                fillOrderWithExchange()
            }
            2 -> {
                // 根据中奖订单号获取订单详情
                val order = bundle.getString("PRIZE_ORDER_ID")
                if (order != null) {
                    this.orderId = order
                    // The prize card is filled later, in getData's success callback, not here.
                    getData()
                } else
                    error()
            }
            else -> {
                error()
            }
        }
    }

    private fun error() {
        val msg = getString(R.string.param_exception)
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        onBackPressed()
    }

    private fun getData() {
        val param = GetOrderDetailParam()
        param.orderId = orderId
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Gson returns null for an empty body, so the let skips filling rather than
                // failing.
                val bean = Gson().fromJson(response, OrderPrizeBean::class.java)
                bean?.let {
                    fillOrderWithPrize(it)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@ConfirmAddressAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillAddress() {
        findViewById<TextView>(R.id.tvName).text = address.name
        findViewById<TextView>(R.id.tvMobile).text = address.phone
        // Parts are joined with no separator, e.g. province P, city C, district D and street S
        // give PCDS.
        val sb = StringBuilder()
        sb.append(address.province)
        sb.append(address.city)
        sb.append(address.district)
        sb.append(address.address)
        findViewById<TextView>(R.id.tvAddress).text = sb.toString()
    }

    private fun fillOrderWithPrize(data: OrderPrizeBean) {
        // Requests a 300x300 image: for imageId 42 the URL is URL_GET_PATH followed by
        // 42&width=300&height=300.
        val imgUrl = "${GlobalValues.URL_GET_PATH}${data.imageId}&width=300&height=300"
        ImageLoadHelper.init().with(this).loadToImage(imgUrl, findViewById<ImageView>(R.id.ivPrizePic))
        findViewById<TextView>(R.id.tvPrizeTitle).text = data.name
        findViewById<TextView>(R.id.tvTime).text = "${getString(R.string.date_of_wining)}:${data.createtime}"
        // Prize mode shows the prize label in the cost field and marks the item as free, where
        // exchange mode shows the points cost.
        findViewById<TextView>(R.id.tvIntegral).text = getString(R.string.prize)
        findViewById<TextView>(R.id.tvDescription).text = getString(R.string.free)
    }

    private fun fillOrderWithExchange() {
        val imgUrl =
            GlobalValues.URL_GET_PATH+exchangeGood.imageId+"&width=300&height=300"
        ImageLoadHelper.init().with(this).loadToImage(imgUrl, findViewById<ImageView>(R.id.ivPrizePic))
        findViewById<TextView>(R.id.tvPrizeTitle).text = exchangeGood.name
        // In exchange mode the time field holds the gift description, since an exchange has no
        // winning date.
        findViewById<TextView>(R.id.tvTime).text = exchangeGood.description
        findViewById<TextView>(R.id.tvIntegral).text = exchangeGood.point
        findViewById<TextView>(R.id.tvDescription).text = getString(R.string.integral)
    }

    /**
     * Built when the activity is constructed, so it already exists when initView registers it for
     * both buttons.
     */
    val onClickListener = View.OnClickListener { v: View ->
        when (v.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
            R.id.btnConfirm -> {
                confirmOrder()

            }
        }
    }

    private fun confirmOrder() {
        // An enterType other than 1 or 2 has already sent parseIntent to error, so the else branch
        // does nothing.
        when (enterType) {
            1 -> {
                confirmExchange()
            }
            2 -> {
                confirmPrize()
            }
            else -> {

            }
        }
    }

    private fun confirmPrize() {
        val param = OrderConfirmParam()
        param.orderId = orderId
        // Each address field is asserted non-null, so a partial address throws here before any
        // request is sent.
        param.name = address.name!!
        param.phone = address.phone!!
        param.province = address.province!!
        param.city = address.city!!
        param.district = address.district!!
        param.address = address.address!!
        httpRequest(param)
    }

    private fun confirmExchange() {
        val param = ExchangeGoodsParam()
        param.goodsId = exchangeGood.id!!
        // Each exchange orders exactly one unit.
        param.quantity = 1
        param.name = address.name!!
        param.phone = address.phone!!
        param.province = address.province!!
        param.city = address.city!!
        param.district = address.district!!
        param.address = address.address!!
        httpRequest(param)
    }

    private fun httpRequest(param: BaseParameter) {
        // Both confirm kinds go through this GET call, each with its own parameter type.
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // On success, opens the address screen and posts refresh events for prizes and
                // exchange goods; only an exchange spends points, so only type 1 also posts the
                // profile points event.
                AddressAct.start(this@ConfirmAddressAct)
                post(RefreshPrizeEvent())
                post(UpdateExchangeGoodsEvent())
                if (enterType == 1)
                    post(UpdateProfilePointsActEvent())
            }

            override fun onFail(code: Int, errorMessage: String) {
                // On failure only a toast is shown and the screen stays open, so confirm can be
                // pressed again.
                Toast.makeText(this@ConfirmAddressAct, errorMessage, Toast.LENGTH_SHORT).show()
            }


        })
    }

}
