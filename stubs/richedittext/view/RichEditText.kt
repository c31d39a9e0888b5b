// Stands in for richedittext's RichEditText (richedittext.view): an EditText whose bold/italic/underline/strike,
// size and colour setters style the selection and the text typed next, which inserts pictures (ImageSpans whose
// source is the picture's path) and which reports the style at the cursor.
package richedittext.view

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.EditText
import richedittext.bean.FontStyle
import richedittext.handle.RichEditImageGetter

class RichEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    interface OnSelectChangeListener {
        fun onSelect(start: Int, end: Int)
        fun onFontStyleChang(fontStyle: FontStyle)
    }

    private var listener: OnSelectChangeListener? = null
    private var typing = FontStyle() // the style given to typed text
    private var inTextChange = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                inTextChange = true
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count > 0 && hasFocus()) styleRange(start, start + count, typing)
            }

            override fun afterTextChanged(s: Editable) {
                inTextChange = false
            }
        })
    }

    fun setOnSelectChangeListener(listener: OnSelectChangeListener) {
        this.listener = listener
    }

    fun setBold(isBold: Boolean) {
        typing.isBold = isBold
        restyle(StyleSpan::class.java, { it.style == Typeface.BOLD }, { StyleSpan(Typeface.BOLD) }, isBold)
    }

    fun setItalic(isItalic: Boolean) {
        typing.isItalic = isItalic
        restyle(StyleSpan::class.java, { it.style == Typeface.ITALIC }, { StyleSpan(Typeface.ITALIC) }, isItalic)
    }

    fun setUnderline(isUnderline: Boolean) {
        typing.isUnderline = isUnderline
        restyle(UnderlineSpan::class.java, { true }, { UnderlineSpan() }, isUnderline)
    }

    fun setStreak(isStreak: Boolean) {
        typing.isStreak = isStreak
        restyle(StrikethroughSpan::class.java, { true }, { StrikethroughSpan() }, isStreak)
    }

    fun setFontSize(size: Int) {
        typing.fontSize = size
        restyle(AbsoluteSizeSpan::class.java, { true }, { AbsoluteSizeSpan(it?.size ?: size, true) }, true)
    }

    fun setFontColor(color: Int) {
        typing.color = color
        restyle(ForegroundColorSpan::class.java, { true }, { ForegroundColorSpan(it?.foregroundColor ?: color) }, true)
    }

    /** inserts the picture at [path] at the cursor */
    fun setImg(path: String?) {
        if (path.isNullOrEmpty()) return
        val at = selectionStart.coerceAtLeast(0)
        val drawable = RichEditImageGetter(context, this).getDrawable(path)
        editableText.insert(at, "\uFFFC")
        editableText.setSpan(ImageSpan(drawable, path), at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // removes the spans of one kind from the selection (keeping them outside it), then sets make(null) on it if [on]
    private fun <T> restyle(type: Class<T>, match: (T) -> Boolean, make: (T?) -> Any, on: Boolean) {
        val start = selectionStart
        val end = selectionEnd
        if (start < 0 || start >= end) return
        val text = editableText
        for (span in text.getSpans(start, end, type).filter(match)) {
            val s = text.getSpanStart(span)
            val e = text.getSpanEnd(span)
            text.removeSpan(span)
            if (s < start) text.setSpan(make(span), s, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (e > end) text.setSpan(make(span), end, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (on) text.setSpan(make(null), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun styleRange(start: Int, end: Int, style: FontStyle) {
        val text = editableText
        val spans = ArrayList<Any>()
        if (style.isBold) spans.add(StyleSpan(Typeface.BOLD))
        if (style.isItalic) spans.add(StyleSpan(Typeface.ITALIC))
        if (style.isUnderline) spans.add(UnderlineSpan())
        if (style.isStreak) spans.add(StrikethroughSpan())
        if (style.fontSize > 0) spans.add(AbsoluteSizeSpan(style.fontSize, true))
        if (style.color != 0) spans.add(ForegroundColorSpan(style.color))
        spans.forEach { text.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    private fun styleAt(pos: Int): FontStyle {
        val style = FontStyle()
        val text = editableText ?: return style
        val from = (pos - 1).coerceAtLeast(0)
        val to = pos.coerceAtLeast(from)
        text.getSpans(from, to, StyleSpan::class.java).forEach {
            if (it.style == Typeface.BOLD) style.isBold = true
            if (it.style == Typeface.ITALIC) style.isItalic = true
        }
        style.isUnderline = text.getSpans(from, to, UnderlineSpan::class.java).isNotEmpty()
        style.isStreak = text.getSpans(from, to, StrikethroughSpan::class.java).isNotEmpty()
        text.getSpans(from, to, AbsoluteSizeSpan::class.java).lastOrNull()?.let { style.fontSize = it.size }
        text.getSpans(from, to, ForegroundColorSpan::class.java).lastOrNull()?.let { style.color = it.foregroundColor }
        return style
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        if (inTextChange) return // typing moves the cursor: the typing style stays
        typing = styleAt(selStart)
        listener?.onSelect(selStart, selEnd)
        listener?.onFontStyleChang(typing)
    }
}
