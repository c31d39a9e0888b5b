/*
 * Collects a sex and a birthday through two dialog fragments, shows the choices in text views, and
 * then opens HuadianItemDetail on a Constellation.aspx address built from them. The choices live
 * in the activity's fields, which the dialog callbacks fill. The start-test click reads those
 * fields only after checking that both are set, so both dialogs must be confirmed before the
 * result can open. The companion start function launches the screen from any Context.
 */
package com.example.yizhihui.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.dialog.ChooseBirthdayDialog
import com.example.yizhihui.function.dialog.ChooseSexDialog
import com.example.yizhihui.function.huadian.HuadianItemDetail

import kotlinx.android.synthetic.main.act_constellation.*

class ConstellationAct : BaseActivity() {

    // The birthday callback writes year, month and day together, so checking only whether year is
    // initialized covers all three.
    internal lateinit var year: String
    private lateinit var month: String
    private lateinit var day: String
    // Null until a sex is confirmed in the dialog; the start-test click refuses to go on while it
    // is null.
    private var sex: Int? = null

    val onClickListener = View.OnClickListener {
        when(it.id) {
            R.id.btnBack -> onBackPressed()
            R.id.btnChooseSex -> chooseSex()
            R.id.btnChooseBirthday -> chooseBirthday()
            R.id.btnStartTest -> {
                if (sex == null) {
                    Toast.makeText(this, getString(R.string.please_choose_your_sex), Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                if (!::year.isInitialized) {
                    Toast.makeText(this, getString(R.string.please_choose_your_birthday), Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                constellationResult()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before the base onCreate runs, and initView then uses the synthetic
        // view references bound to it.
        setContentView(R.layout.act_constellation)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        setOnclickListener(onClickListener, btnBack, btnChooseSex, btnChooseBirthday, btnStartTest)
    }

    private fun initData() {

    }

    // Builds the query from the stored choices with no padding or encoding. For example, sex 1
    // with year 1990, month 5 and day 3 appends
    // sex=1&birthday=1990-5-3&share=true&hide=false&test=false after URL_VALUE plus
    // Constellation.aspx?.
    private fun constellationResult() {
        var url = GlobalValues.URL_VALUE + "Constellation.aspx?"
        url +=
                "sex=${sex}" +
                "&birthday=${year}-${month}-${day}&share=true&hide=false&test=false"
        var intent = Intent(context, HuadianItemDetail::class.java)
        // The finished address travels under the huadian_url extra key.
        intent.putExtra("huadian_url", url)
        startActivity(intent)
    }

    private fun chooseSex() {
        // The dialog is seeded with the current sex, which is null on first use. Only a btnConfirm
        // click stores the chosen value, and any value other than GlobalValues.male is shown as
        // female.
        ChooseSexDialog.getDialog(sex).setOnCallBack(object : ChooseSexDialog.OnCallBack {

            override fun onCallBack(view: View, sex: Int) {
                when(view?.id) {
                    R.id.btnConfirm -> {
                        this@ConstellationAct.sex = sex
                        if (sex == GlobalValues.male) {
                            tvSex.text = getString(R.string.male)
                        } else {
                            tvSex.text = getString(R.string.female)
                        }
                    }
                }
            }

        }).show(supportFragmentManager)
    }

    private fun chooseBirthday() {
        // Each callback overwrites all three date parts and shows them joined with the localized
        // year, month and day labels, for example 1990 followed by the year label, then 5 and the
        // month label, then 3 and the day label.
        ChooseBirthdayDialog.getDialogFrag().setOnCallBack(object : ChooseBirthdayDialog.OnCallBack {
            override fun onCallBack(view: View?, year: String, month: String, day: String) {
                this@ConstellationAct.year = year
                this@ConstellationAct.month = month
                this@ConstellationAct.day = day
                var text = year + getString(R.string.year) + month + getString(R.string.month) + day + getString(R.string.day)
                tvBirthday.text = text
            }
        }).show(supportFragmentManager)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ConstellationAct::class.java))
        }
    }
}
