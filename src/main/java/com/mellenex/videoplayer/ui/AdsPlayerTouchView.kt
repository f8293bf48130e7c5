/*
 * Layout over an ad player that reports every touch-down to one listener, saying whether it landed
 * in a hot zone, and never consumes the event itself. Each constructor calls initDimensions, so
 * the dp-sized zones are turned into pixels once, for the density at creation. The property and
 * setObj both write the same touchListener field, and one of them must run before the first
 * touch-down arrives.
 */
package com.mellenex.videoplayer.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.mellenex.videoplayer.utils.DimensionUtils

class AdsPlayerTouchView : RelativeLayout {
    interface AdTouchListener {
        fun onTouched(touchedCenter: Boolean)
    }

    private var touchListener: AdTouchListener? = null
    private var centerHitRadius = 0f
    private var cornerSize = 0f

    constructor(context: Context) : super(context) {
        initDimensions()
    }

    private fun initDimensions() {
        centerHitRadius = DimensionUtils.dpToPx(26.0f, context)
        cornerSize = DimensionUtils.dpToPx(51.0f, context)
    }

    var adPlayerTouchedInterface: AdTouchListener?
        get() = touchListener
        set(listener) {
            touchListener = listener
        }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Action 0 is MotionEvent.ACTION_DOWN, so moves and lifts pass through without being
        // reported.
        if (ev.action == 0) {
            val w = width.toFloat()
            val h = height.toFloat()
            val cw = w / 2
            val ch = h / 2
            val x = ev.x
            val y = ev.y
            // A touch down near the centre, in the bottom-right corner or in the top-left corner counts as a hit
            var originalCenterRegion = cw - centerHitRadius < x && x < cw + centerHitRadius && (y > ch - centerHitRadius && y < ch + centerHitRadius)
            // At 1080x1920 px with 2x density the corners are 102 px squares, so a touch at (1000,
            // 1850) counts as a hit.
            if (x > w - cornerSize && y > h - cornerSize) {
                originalCenterRegion = true
            }
            if (x < cornerSize && y < cornerSize) {
                originalCenterRegion = true
            }
            // Throws NullPointerException if no listener has been set yet.
            touchListener!!.onTouched(originalCenterRegion)
        }
        return super.onInterceptTouchEvent(ev)
    }

    fun setObj(obj: Fragment) {
        // A fragment that does not implement AdTouchListener throws ClassCastException here.
        touchListener = obj as AdTouchListener?
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initDimensions()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initDimensions()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initDimensions()
    }
}
