/*
 * Flips a content filter's selected flag on click and restyles its tab label to match: bold on an
 * orange background when selected, and normal on the default rounded background when not.
 */
package com.mellenex.tvfplay

import android.graphics.Typeface
import android.view.View

import customview.font.AvenirRegularTextView

import unnamed.ContentFilter

internal class TabToggleClickListener(
        private val filter: ContentFilter,
        private val textView: AvenirRegularTextView
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (filter.isSelected()) {
            filter.setSelected(false)
            textView.setTypeface(null, Typeface.NORMAL)
            textView.setBackgroundResource(R.drawable.rounded_corner_playfeed)
            return
        }
        filter.setSelected(true)
        textView.setTypeface(null, Typeface.BOLD)
        textView.setBackgroundResource(R.drawable.rounded_orange_background)
    }
}
