// Stands in for richedittext's CustomHtml (richedittext.handle): HTML to styled text and back (Android's Html),
// keeping in mPicPathList the sources of the pictures the last toHtml wrote, in text order.
package richedittext.handle

import android.text.Html
import android.text.Spanned
import android.text.style.ImageSpan

object CustomHtml {
    @JvmField
    val mPicPathList: MutableList<String> = ArrayList()

    fun fromHtml(source: String, flags: Int, imageGetter: Html.ImageGetter, tagHandler: Html.TagHandler?): Spanned =
        Html.fromHtml(source, flags, imageGetter, tagHandler)

    fun toHtml(text: Spanned, option: Int): String {
        mPicPathList.clear()
        text.getSpans(0, text.length, ImageSpan::class.java).sortedBy { text.getSpanStart(it) }
            .mapNotNullTo(mPicPathList) { it.source }
        return Html.toHtml(text, option)
    }
}
