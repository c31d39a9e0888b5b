package com.example.yizhihui.function.plantinfo

import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.event.ScrollFlowerGalleryEvent
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.flowergallery.ChatAct
import com.example.yizhihui.function.profile.ProfileFeedbackActivity
import com.haibin.calendarview.CalendarView
import android.support.v4.content.ContextCompat
import org.jetbrains.anko.textColor

class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter, CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {
    private val TAG = ""
    private var plantID = ""
    private var bHasSensor = ""
    private var mGroupId = ""
    private var mInputtype = ""

    private var mCircleType = 10

    private lateinit var protocolDlg: Dialog

    private lateinit var ferliziterTipDlg: Dialog
    private var mSeasonType = 0

    private var t1 = ""
    private var t2 = ""
    private var m1 = ""
    private var m2 = ""
    private var m3 = ""
    private var m4 = ""
    private var l1 = ""
    private var l2 = ""
    private var l3 = ""
    private var l4 = ""

    private lateinit var curSeasonT1: String
    private lateinit var curSeasonT2: String
    private lateinit var curSeasonM:  String
    private lateinit var curSeasonL:  String

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_title_back -> {
                finish()
            }
            R.id.rl_more_history -> {
                moreHistoryData()
            }
            R.id.iv_flower_mail, R.id.tv_mail_flower -> {
                if (mInputtype == "0" || mInputtype == "4") {
                    if(bHasSensor == "1"){
                        val intent = Intent(this, ProfileFeedbackActivity::class.java)
                        intent.putExtra("feedback_type", "1")
                        startActivity(intent)
                    }
                    else{
                        val intent = Intent(this, MailFromFlowersActivity::class.java)
                        startActivity(intent)
                    }
                } else if (mInputtype == "3") {
                    post(ScrollFlowerGalleryEvent())
                    finish()
                }
            }
            R.id.tv_header_help -> {
                showHelpTipDlg()
            }
            R.id.tv_spring -> {
                clickSpring()
            }
            R.id.tv_summer -> {
                clickSummer()
            }
            R.id.tv_winter -> {
                clickWinter()
            }
            R.id.tv_autumn -> {
                clickAutumn()
            }
            R.id.btn_agree -> {
                hideHelpTipDlg()
            }
            R.id.rl_feliiserize_tip -> {
                showFerliziterTipDlg()
            }
            R.id.tv_ferliziter_agree -> {
                hideFerliziterTipDlg()
            }

            R.id.rl_plant_comm_group -> {
                val strCommunity = findViewById<TextView>(R.id.tv_plant_comm_group_name).text.toString()
                val strNumber = findViewById<TextView>(R.id.tv_person_count).text.toString()
                ChatAct.start(this.context, mGroupId, strCommunity, strNumber)
            }

            R.id.rl_t_high -> {
                disableFocus()
                findViewById<EditText>(R.id.et_t_high).requestFocus()
                findViewById<EditText>(R.id.et_t_high).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_t_high).isFocusable = true
            }

            R.id.rl_t_low -> {
                disableFocus()
                findViewById<EditText>(R.id.et_t_low).requestFocus()
                findViewById<EditText>(R.id.et_t_low).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_t_low).isFocusable = true
            }

            R.id.rl_m_value -> {
                disableFocus()
                findViewById<EditText>(R.id.et_m_value).requestFocus()
                findViewById<EditText>(R.id.et_m_value).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_m_value).isFocusable = true
            }

            R.id.rl_l_value -> {
                disableFocus()
                findViewById<EditText>(R.id.et_l_value).requestFocus()
                findViewById<EditText>(R.id.et_l_value).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_l_value).isFocusable = true
            }

            R.id.ll_ation1, R.id.ll_ation2 -> {
                mCircleType = 1
                showSelectDialog()
            }

            R.id.ll_ation3, R.id.ll_ation4 -> {
                mCircleType = 2
                showSelectDialog()
            }

            R.id.tv_select_say -> {
                readFlowerSayContent()
            }

            R.id.tv_bottom_cancel -> {
                hideSelectDialog()
            }

            R.id.tv_bottom_ok -> {
                setCircle()
            }

            else -> {
                Log.i(TAG, "onClick: I am else statement.")
            }
        }
    }

    private fun hideFerliziterTipDlg() {
        ferliziterTipDlg.dismiss()
    }

    private fun showFerliziterTipDlg() {
        val ferliziterTipDlgView = LayoutInflater.from(this).inflate(R.layout.dialog_ferliziter_value_tip, null)
        ferliziterTipDlg = Dialog(this, R.style.BottomDialog).apply {
            setContentView(ferliziterTipDlgView)
            val params = ferliziterTipDlgView.layoutParams as ViewGroup.MarginLayoutParams
            params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40F)
            params.bottomMargin = ConvertUtils.dp2px(1F) // 设置距离底部的距离为1dp
            ferliziterTipDlgView.layoutParams = params
            window.setGravity(Gravity.CENTER)
        }

        ferliziterTipDlgView.findViewById<TextView>(R.id.tv_ferliziter_agree).setOnClickListener(this)
        ferliziterTipDlg.setCanceledOnTouchOutside(false)
        ferliziterTipDlg.show()
    }

    private fun moreHistoryData() {
        val intent = Intent(this, PlantMoreHistoryDataActivity::class.java)
        intent.putExtra("sensor_id", plantID)
        startActivity(intent)
    }

    private fun hideHelpTipDlg() {
        protocolDlg.dismiss()
    }

    private fun showHelpTipDlg() {
        val protocolDlgView = LayoutInflater.from(this).inflate(R.layout.dialog_plant_grow_table_tip, null)
        protocolDlg = Dialog(this, R.style.BottomDialog).apply {
            setContentView(protocolDlgView)
            val params = protocolDlgView.layoutParams as ViewGroup.MarginLayoutParams
            params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40F)
            params.bottomMargin = ConvertUtils.dp2px(1F) // 设置距离底部的距离为1dp
            protocolDlgView.layoutParams = params
            window.setGravity(Gravity.CENTER)
        }

        protocolDlgView.findViewById<Button>(R.id.btn_agree).setOnClickListener(this)
        protocolDlg.setCanceledOnTouchOutside(false)
        protocolDlg.show()
    }

    private fun clickSpring() {
        mSeasonType = 0

        setTML(0)

        findViewById<TextView>(R.id.tv_spring).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
        findViewById<TextView>(R.id.tv_summer).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        findViewById<TextView>(R.id.tv_autumn).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        findViewById<TextView>(R.id.tv_winter).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

        findViewById<TextView>(R.id.tv_spring).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.white)
        findViewById<TextView>(R.id.tv_summer).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
        findViewById<TextView>(R.id.tv_autumn).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
        findViewById<TextView>(R.id.tv_winter).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
    }

    private fun setTML(type: Int) {
        findViewById<EditText>(R.id.et_t_low).setText(Editable.Factory.getInstance().newEditable(t1))
        findViewById<EditText>(R.id.et_t_high).setText(Editable.Factory.getInstance().newEditable(t2))

        curSeasonT1 = t1
        curSeasonT2 = t2

        when(type){
            0 -> {
                findViewById<EditText>(R.id.et_m_value).setText(Editable.Factory.getInstance().newEditable(m1))
                findViewById<EditText>(R.id.et_l_value).setText(Editable.Factory.getInstance().newEditable(l1))
                curSeasonM = m1
                curSeasonL = l1
            }

            1 -> {
                findViewById<EditText>(R.id.et_m_value).setText(Editable.Factory.getInstance().newEditable(m2))
                findViewById<EditText>(R.id.et_l_value).setText(Editable.Factory.getInstance().newEditable(l2))
                curSeasonM = m2
                curSeasonL = l2
            }

            2 -> {
                findViewById<EditText>(R.id.et_m_value).setText(Editable.Factory.getInstance().newEditable(m3))
                findViewById<EditText>(R.id.et_l_value).setText(Editable.Factory.getInstance().newEditable(l3))
                curSeasonM = m3
                curSeasonL = l3
            }

            3 -> {
                findViewById<EditText>(R.id.et_m_value).setText(Editable.Factory.getInstance().newEditable(m4))
                findViewById<EditText>(R.id.et_l_value).setText(Editable.Factory.getInstance().newEditable(l4))
                curSeasonM = m4
                curSeasonL = l4
            }
        }
    }

    private fun clickSummer() {
        mSeasonType = 1

        setTML(1)

        findViewById<TextView>(R.id.tv_spring).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
        findViewById<TextView>(R.id.tv_summer).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
        findViewById<TextView>(R.id.tv_autumn).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        findViewById<TextView>(R.id.tv_winter).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

        findViewById<TextView>(R.id.tv_spring).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
        findViewById<TextView>(R.id.tv_summer).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.white)
        findViewById<TextView>(R.id.tv_autumn).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
        findViewById<TextView>(R.id.tv_winter).textColor = ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3)
    }

}
