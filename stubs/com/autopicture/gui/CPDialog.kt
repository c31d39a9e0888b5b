// Stands in for autopicture's CPDialog (com.autopicture.gui): an AlertDialog-like dialog with a title (shown by
// showTitle()), a message, an input field the app may show (id et_create_plant_name, declared by the app) and two
// buttons that run their listener and close the dialog.
package com.autopicture.gui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

class CPDialog(context: Context?) : Dialog(context!!) {
    private val title = TextView(context)
    private val message = TextView(context)
    private val positive = Button(context)
    private val negative = Button(context)

    init {
        val input = EditText(context)
        input.id = context!!.resources.getIdentifier("et_create_plant_name", "id", context.packageName)
        input.visibility = View.GONE
        title.visibility = View.GONE
        positive.visibility = View.GONE
        negative.visibility = View.GONE
        val buttons = LinearLayout(context)
        buttons.addView(positive, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(negative, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        listOf(title, message, input, buttons).forEach { root.addView(it) }
        setContentView(root)
    }

    override fun setTitle(title: CharSequence?) {
        this.title.text = title
    }

    fun showTitle() {
        title.visibility = View.VISIBLE
    }

    fun setMessage(message: String): CPDialog {
        this.message.text = message
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener?) = button(positive, text, listener)

    fun setNegativeButton(text: String, listener: View.OnClickListener?) = button(negative, text, listener)

    private fun button(button: Button, text: String, listener: View.OnClickListener?): CPDialog {
        button.text = text
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }
        return this
    }
}
