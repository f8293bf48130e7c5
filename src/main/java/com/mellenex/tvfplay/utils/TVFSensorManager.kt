/*
 * Turns raw orientation degrees into portrait or landscape changes and reports each one to a
 * single OrientationListener after 400 ms. Readings are ignored when the sensor cannot report
 * orientation or the system auto-rotate setting is off. A new direction is stored in direction at
 * once and posted to SensorHandler as a message whose what is the enum ordinal. Posting one
 * direction removes any pending message for the other, so a quick flip back cancels the earlier
 * report. Readings arrive only after the inherited OrientationEventListener.enable() is called.
 */
package com.mellenex.tvfplay.utils

import android.content.Context
import android.hardware.SensorManager
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.OrientationEventListener
import java.lang.ref.WeakReference

class TVFSensorManager(private val context: Context) :
    OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
    var direction: Direction? = null
        private set
    private val threshold: Int = 20
    private val handler: SensorHandler? = SensorHandler(this)
    private var listener: OrientationListener? = null

    /**
     * Degrees run clockwise from 0. With threshold 20, portrait covers 0–20 and 340–359, and
     * landscape covers 70–110 and 250–290. For example, 15 is portrait, 95 is landscape, and 45
     * falls in neither band, so direction stays unchanged.
     */
    override fun onOrientationChanged(orientation: Int) {

        if (!canDetectOrientation() || !isAutoRotateEnabled(context)) return

        // Detect portrait
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN &&
            (orientation <= threshold || orientation >= 360 - threshold)
        ) {
            if (direction != Direction.PORTRAIT) {
                direction = Direction.PORTRAIT
                handler?.removeMessages(Direction.LANDSCAPE.ordinal)
                handler?.sendMessageDelayed(
                    handler.obtainMessage(Direction.PORTRAIT.ordinal),
                    400L
                )
                return
            }
        }

        // Detect landscape
        if (Math.abs(orientation - 90) <= threshold || Math.abs(orientation - 270) <= threshold) {
            if (direction != Direction.LANDSCAPE) {
                direction = Direction.LANDSCAPE
                handler?.removeMessages(Direction.PORTRAIT.ordinal)
                handler?.sendMessageDelayed(
                    handler.obtainMessage(Direction.LANDSCAPE.ordinal),
                    400L
                )
            }
        }
    }

    /**
     * Holds the manager through a WeakReference so pending delayed messages do not keep it alive.
     * If the manager is gone or has no listener, the message is dropped.
     */
    private class SensorHandler(manager: TVFSensorManager) : Handler() {

        private val managerRef: WeakReference<TVFSensorManager>

        init {
            managerRef = WeakReference(manager)
        }

        override fun handleMessage(msg: Message?) {
            val manager = managerRef.get()
            if (manager != null && manager.listener != null) {
                val msgVal = msg?.what
                if (msgVal != null && msgVal == Direction.PORTRAIT.ordinal) {
                    manager.listener!!.onDirectionChanged(Direction.PORTRAIT)

                } else if (msgVal != null && msgVal == Direction.LANDSCAPE.ordinal) {
                    manager.listener!!.onDirectionChanged(Direction.LANDSCAPE)
                }
            }
        }
    }


    /**
     * ACCELEROMETER_ROTATION is 1 when auto-rotate is on, and a missing setting counts as off.
     */
    private fun isAutoRotateEnabled(context: Context): Boolean {
        return try {
            Settings.System.getInt(
                context.contentResolver,
                Settings.System.ACCELEROMETER_ROTATION
            ) == 1
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            false
        }
    }


    fun setListener(listener: OrientationListener?) {
        this.listener = listener
    }

    interface OrientationListener {
        fun onDirectionChanged(direction: Direction)
    }

    enum class Direction {
        PORTRAIT, LANDSCAPE
    }
}
