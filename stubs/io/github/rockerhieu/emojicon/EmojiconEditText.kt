// Stands in for emojicon's EmojiconEditText (io.github.rockerhieu.emojicon): an EditText for text with emoji;
// Android draws emoji itself, so a plain EditText does the work.
package io.github.rockerhieu.emojicon

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class EmojiconEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs)
