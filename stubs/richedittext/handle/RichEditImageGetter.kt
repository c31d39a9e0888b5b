// Stands in for richedittext's RichEditImageGetter (richedittext.handle): gives each <img> a drawable that Glide
// fills from the source (a path or URL), fitted to the view's width, then lays the text out again.
package richedittext.handle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.EditText
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class RichEditImageGetter(context: Context?, private val textView: TextView) : Html.ImageGetter {
    private val context = (context ?: textView.context).applicationContext

    override fun getDrawable(source: String): Drawable {
        val holder = Holder()
        Glide.with(context).asBitmap().load(source).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                val room = textView.width - textView.paddingLeft - textView.paddingRight
                val width = if (room > 0 && bitmap.width > room) room else bitmap.width
                val height = bitmap.height * width / bitmap.width.coerceAtLeast(1)
                val picture = BitmapDrawable(context.resources, bitmap)
                picture.setBounds(0, 0, width, height)
                holder.picture = picture
                holder.setBounds(0, 0, width, height)
                val selection = textView.selectionStart
                textView.text = textView.text // lays the text out again around the new size
                if (textView is EditText && selection in 0..textView.length()) textView.setSelection(selection)
            }
        })
        return holder
    }

    private class Holder : Drawable() {
        var picture: Drawable? = null
        override fun draw(canvas: Canvas) {
            picture?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
