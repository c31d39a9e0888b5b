// Stands in for richedittext's FontStyle (richedittext.bean): the style of the text at the cursor.
package richedittext.bean

class FontStyle {
    var isBold = false
    var isItalic = false
    var isUnderline = false
    var isStreak = false
    var fontSize = 0 // dp, 0 = the view's own size
    var color = 0 // 0 = the view's own colour
}
