/*
 * Collects styled text in one SpannableStringBuilder. Each append notes the length before and
 * after the new text and styles only that range. build returns a copy, so later appends do not
 * change text already handed out. The accent colour is resolved from the context's theme on each
 * coloured append.
 */
package com.quamerel.fei.common.helpers

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View

/**
 * Builds styled text piece by piece: bold, the theme's accent colour, and tappable spans.
 */
class BetterTextBuilder(private val context: Context) {
    private val text = SpannableStringBuilder()

    fun append(
        text: CharSequence,
        bold: Boolean = false,
        colorize: Boolean = false,
        onClick: (() -> Unit)? = null,
    ): BetterTextBuilder {
        // start and end bound only the text added by this call. For empty text they are equal, and
        // the spans cover nothing.
        val start = this.text.length
        this.text.append(text)
        val end = this.text.length

        if (bold) setSpan(StyleSpan(Typeface.BOLD), start, end)
        if (colorize) setSpan(ForegroundColorSpan(getAccentColor()), start, end)
        onClick?.let {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = it()
            }, start, end)
        }

        return this
    }

    fun appendNewParagraph() = append("\n\n")

    fun build(): CharSequence = SpannableStringBuilder(text)

    /**
     * EXCLUSIVE_EXCLUSIVE keeps text appended right after a range from taking on its bold, colour
     * or click.
     */
    private fun setSpan(span: Any, start: Int, end: Int) =
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    private fun getAccentColor(): Int {
        val value = TypedValue()
        // With resolveRefs set to true, references are followed, so data holds the colour value
        // itself.
        context.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)
        return value.data
    }
}
