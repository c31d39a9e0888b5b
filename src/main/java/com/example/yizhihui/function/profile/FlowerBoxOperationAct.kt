/*
 * Shows an operations screen for one flower box, whose GwInfoBean arrives as the
 * FlowerBoxDetailAct.BOX_BEAN extra that start puts in. onCreate wires the four buttons first,
 * then reads the bean into gwInfoBean and shows its gwName as the title. The bean must be loaded
 * before any click handler uses it. Renaming goes from the dialog's callback to an HTTP request;
 * on success, the bean is updated, an event is posted and the screen closes. Reconfigure opens the
 * gateway add flow, and version upgrade only shows a toast.
 */
package com.example.yizhihui.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.bean.GwInfoBean
import com.example.yizhihui.event.ChangeFlowerBoxNameSucEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.function.dialog.FlowerBoxChangNameDialog
import com.example.yizhihui.function.gatewaysensor.GwAddReadyBeginActivity
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.ModifyGwNameParam

class FlowerBoxOperationAct : BaseActivity() {

    companion object {
        /**
         * This is the entry point that guarantees the bean extra parseIntent requires.
         */
        fun start(context: Context, gwInfoBean: GwInfoBean) {
            val intent = Intent(context, FlowerBoxOperationAct::class.java)
            intent.putExtra(FlowerBoxDetailAct.BOX_BEAN, gwInfoBean)
            context.startActivity(intent)
        }
    }

    private lateinit var gwInfoBean: GwInfoBean

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_flower_box_operation)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        setOnclickListener(onClickListener, findViewById(R.id.btnBack),
                findViewById(R.id.btnChangeName),
                findViewById(R.id.btnReconfigure),
                findViewById(R.id.btnVersionUpgrade))
    }

    private fun initData() {
        parseIntent()
    }

    private fun parseIntent() {
        // The extra is required: when it is absent, getParcelableExtra gives null and the cast to
        // the non-null GwInfoBean throws.
        gwInfoBean = intent.getParcelableExtra(FlowerBoxDetailAct.BOX_BEAN) as GwInfoBean
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = gwInfoBean.gwName
    }

    /**
     * The listener is attached only to the four buttons in initView, so v is one of them and the
     * when covers every id it can receive.
     */
    private val onClickListener = View.OnClickListener { v: View? ->
        when (v!!.id) {
            R.id.btnBack -> onBackPressed()
            R.id.btnChangeName -> showChangeNameDialog() //修改名字
            R.id.btnReconfigure -> { //重新配置
                val intent = Intent(this, GwAddReadyBeginActivity::class.java)
                startActivity(intent)
            }
            R.id.btnVersionUpgrade -> { //版本升级
                Toast.makeText(this,
                        getString(R.string.already_the_latest_version),
                        Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun showChangeNameDialog() {
        // The dialog is prefilled from gwName, which must be non-null here or the !! throws; the
        // entered text is passed on to changeFlowerBoxName.
        FlowerBoxChangNameDialog.getDialog(gwInfoBean.gwName!!)
                .setOnCallBack(object : FlowerBoxChangNameDialog.OnCallBack {
                    override fun onCallBack(content: String) {
                        changeFlowerBoxName(content)
                    }
                })
                .show(supportFragmentManager)
    }

    /**
     * 修改名字
     */
    private fun changeFlowerBoxName(name: String) {
        // The request needs gwHardwareId to be set, and the name sent is exactly what the dialog
        // returned.
        HttpRequest.httpGet(this,
                ModifyGwNameParam(gwInfoBean.gwHardwareId!!, name),
                object : ResponseCallBack {
                    override fun onSuccess(resultJson: String) {
                        // The same bean instance is changed first, so the posted event carries the
                        // new name.
                        gwInfoBean.gwName = name
                        post(ChangeFlowerBoxNameSucEvent(gwInfoBean))
                        // The screen closes only after the server accepts the change.
                        onBackPressed()
                    }

                    // On failure, the server's message is shown and the screen stays open so the
                    // user can retry.
                    override fun onFail(tipId: Int, message: String) {
                        Toast.makeText(this@FlowerBoxOperationAct, message, Toast.LENGTH_SHORT)
                                .show()
                    }
                })
    }
}
