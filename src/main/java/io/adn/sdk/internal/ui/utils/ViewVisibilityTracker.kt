package io.adn.sdk.internal.ui.utils

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Visibility changes are seen up to 200 ms late.
 */
private const val CHECK_INTERVAL_MILLIS = 200L

/**
 * Watches one view at a time on the main thread and reports the share of its area on screen
 * (0 to 1) when it changes; a view that is not shown counts as 0.
 */
internal class ViewVisibilityTracker {
    private val handler = Handler(Looper.getMainLooper())
    private var view: View? = null
    private var callback: ((Number) -> Unit)? = null
    /**
     * -1 never equals a real share, so the first check always reports.
     */
    private var lastVisiblePercent = -1f

    private val check = object : Runnable {
        override fun run() {
            val view = view ?: return
            val visiblePercent = visiblePercent(view)
            if (visiblePercent != lastVisiblePercent) {
                lastVisiblePercent = visiblePercent
                callback?.invoke(visiblePercent)
            }
            // Reschedules even when nothing changed; only stop ends the polling.
            handler.postDelayed(this, CHECK_INTERVAL_MILLIS)
        }
    }

    /**
     * Replaces any view watched before; the first value is reported at once.
     */
    fun start(view: View, callback: (Number) -> Unit) {
        // Clears the old view's pending check and last value, so the new view reports from
        // scratch.
        stop()
        this.view = view
        this.callback = callback
        handler.post(check)
    }

    fun stop() {
        handler.removeCallbacks(check)
        view = null
        callback = null
        lastVisiblePercent = -1f
    }

    fun destroy() = stop()

    private fun visiblePercent(view: View): Float {
        val area = view.width * view.height
        val rect = Rect()
        // A zero area would divide by zero; a view not yet laid out counts as 0.
        if (area == 0 || !view.isShown || !view.getGlobalVisibleRect(rect)) {
            return 0f
        }
        // A 100×200 view with 100×120 of it on screen gives 12000 / 20000 = 0.6.
        return rect.width() * rect.height() / area.toFloat()
    }
}
