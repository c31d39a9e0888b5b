// Stands in for richedittext's FontStylePanel (richedittext.view): a row of toggles (bold, italic, underline,
// strike), smaller/larger size, colour swatches and a picture button, reported to its listener.
package richedittext.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import richedittext.bean.FontStyle

class FontStylePanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnFontPanelListener {
        fun setBold(isBold: Boolean)
        fun setItalic(isItalic: Boolean)
        fun setUnderline(isUnderline: Boolean)
        fun setStreak(isStreak: Boolean)
        fun setFontSize(size: Int)
        fun setFontColor(color: Int)
        fun insertImg()
    }

    private var listener: OnFontPanelListener? = null
    private var fontSize = DEFAULT_SIZE
    private val bold = toggle("B") { listener?.setBold(it) }
    private val italic = toggle("I") { listener?.setItalic(it) }
    private val underline = toggle("U") { listener?.setUnderline(it) }
    private val streak = toggle("S") { listener?.setStreak(it) }

    init {
        orientation = HORIZONTAL
        button("A-") { fontSize = (fontSize - 2).coerceAtLeast(10); listener?.setFontSize(fontSize) }
        button("A+") { fontSize = (fontSize + 2).coerceAtMost(40); listener?.setFontSize(fontSize) }
        for (color in intArrayOf(Color.BLACK, Color.RED, Color.BLUE, Color.GREEN)) {
            button("■") { listener?.setFontColor(color) }.setTextColor(color)
        }
        button("图") { listener?.insertImg() }
    }

    fun setOnFontPanelListener(listener: OnFontPanelListener) {
        this.listener = listener
    }

    /** shows [style] (the style at the cursor) on the toggles */
    fun initFontStyle(style: FontStyle) {
        mark(bold, style.isBold)
        mark(italic, style.isItalic)
        mark(underline, style.isUnderline)
        mark(streak, style.isStreak)
        fontSize = if (style.fontSize > 0) style.fontSize else DEFAULT_SIZE
    }

    private fun mark(view: View, on: Boolean) {
        view.isSelected = on
        view.alpha = if (on) 1f else 0.4f
    }

    private fun toggle(label: String, action: (Boolean) -> Unit) = button(label) {
        mark(it, !it.isSelected)
        action(it.isSelected)
    }.also { mark(it, false) }

    private fun button(label: String, action: (View) -> Unit): TextView {
        val view = TextView(context)
        view.text = label
        view.setPadding(16, 8, 16, 8)
        view.setOnClickListener(action)
        addView(view)
        return view
    }

    companion object {
        private const val DEFAULT_SIZE = 16
    }
}
