/*
 * Makes one part of a TextView's text a tappable link that runs a Kotlin callback, by marking a
 * ClickableSpan on a SpannableString and giving the view a link movement method.
 */
package com.lanbera.anveshijain.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Text helpers for Kotlin screens.
 */
object TextUtil {

    /**
     * Shows fullText in textView with the first occurrence of linkText underlined in colorRes and
     * clickable; a tap on it runs onClick.
     */
    fun linkify(fullText: String, linkText: String, textView: TextView?, onClick: () -> Unit, colorRes: Int) {
        // A null view returns before any span is built.
        if (textView == null) return
        val spannable = SpannableString(fullText)
        // indexOf finds only the first occurrence; when linkText is absent (-1), the text is still
        // shown, with no link.
        val start = fullText.indexOf(linkText)
        if (start >= 0) {
            // The colour is resolved once, outside updateDrawState, which runs on every redraw.
            val color = ContextCompat.getColor(textView.context, colorRes)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Set after super, so the theme's link colour from super is replaced by
                    // colorRes.
                    ds.color = color
                    ds.isUnderlineText = true
                }
            }, start, start + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
        // Without LinkMovementMethod the span would be drawn but taps would never reach onClick.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
