/*
 * Decides after each pinch whether the player view switches to zoom or fit mode. onScaleBegin
 * resets a 1000-slot history, onScale appends each scale factor, and onScaleEnd reads that history
 * to pick the mode and report it to the callback, which can veto zooming in.
 */
package com.mellenex.videoplayer.utils

import android.view.ScaleGestureDetector

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

class PinchZoomListener(
    private val aspectRatioLayout: AspectRatioFrameLayout,
    private val callback: PlaybackStateCallback
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    private lateinit var scaleHistory: FloatArray
    private var scaleCount = 0

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scaleFactor = detector.scaleFactor
        try {
            // Samples past 1000, or before any onScaleBegin, throw and are only logged, so the
            // count stops growing.
            scaleHistory[scaleCount] = scaleFactor
            scaleCount++
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        scaleHistory = FloatArray(1000)
        scaleCount = 0
        return super.onScaleBegin(detector)
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        // Each scale factor is relative to the previous event, so above 1 means spreading fingers;
        // with 10 samples, index 4 at 1.02 zooms even if the last one is 0.98.
        if (scaleCount > 6 && scaleHistory[scaleCount - 6] > 1) {
            // Zooming in only applies while canZoomIn holds; otherwise the mode stays
            // unchanged.
            if (!callback.canZoomIn()) return
            callback.setZoomed(true)
            aspectRatioLayout.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            super.onScaleEnd(detector)
            return
        }
        if (scaleCount > 1) {
            if (scaleHistory[scaleCount - 1] > 1) {
                if (!callback.canZoomIn()) return
                callback.setZoomed(true)
                aspectRatioLayout.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            } else {
                callback.setZoomed(false)
                aspectRatioLayout.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        } else {
            // Zero or one sample is treated as zooming out.
            callback.setZoomed(false)
            aspectRatioLayout.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
        super.onScaleEnd(detector)
    }
}
