package io.adn.sdk.internal.ui.common.design.compose

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The four close-button types: each closes only once its countdown (5 s of the main looper's clock) has run out. */
@RunWith(AndroidJUnit4::class)
class CloseButtonTest {

    /**
     * Frames stay paused for the whole test and run only when idle() moves the main looper's
     * clock.
     */
    @Test
    fun eachTypeClosesOnlyAfterItsCountdown() {
        // Frames wait for the looper's clock instead of moving it on, so the ring's animation
        // cannot run the countdown out early.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val clicks = mutableListOf<String>()
        val bounds = mutableMapOf<CloseButtonType, Rect>()
        activity.setContent {
            Column(Modifier.fillMaxWidth()) {
                // One button per type, stacked in the column, so each reports its own bounds for
                // the taps below.
                CloseButtonType.entries.forEach { type ->
                    CloseButton(
                        type = type,
                        delay = 5,
                        onClick = { clicks += "close:$type" },
                        onOutsideClick = { clicks += "outside:$type" },
                        modifier = Modifier.onGloballyPositioned { bounds[type] = it.boundsInRoot() },
                        color = Color.White,
                        size = DpSize(40.dp, 40.dp),
                        closeButtonText = "Go to store",
                    )
                }
            }
        }
        // The view that setContent added; every tap goes to it, in root coordinates like the
        // recorded bounds.
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // Runs composition and layout so onGloballyPositioned fills bounds; getValue would throw
        // for a type not yet laid out.
        idle()

        // During the countdown no button closes: the text and ring show the time, the cross and the
        // store button are not drawn yet.
        CloseButtonType.entries.forEach { tap(root, bounds.getValue(it)) }
        // Empty means no close and no outside click were reported for any type.
        assertEquals(emptyList<String>(), clicks)

        // Moves the clock by exactly the 5 s delay, so every countdown ends here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // A tap at the far end of the store button's row, beside the button, closes nothing.
        tap(root, bounds.getValue(CloseButtonType.GoToStore).let { Rect(root.width - 2f, it.top, root.width.toFloat(), it.bottom) })
        CloseButtonType.entries.forEach { tap(root, bounds.getValue(it)) }
        // The side tap added nothing, and each type reports one close, in entries order.
        assertEquals(CloseButtonType.entries.map { "close:$it" }, clicks)
    }

    /** A frame left waiting for the paused clock would stay pending into the next test: it runs now. */
    @After
    fun runThePendingFrame() {
        ShadowChoreographer.setPaused(false)
        idle()
    }

    /**
     * Advances the clock 50 ms, which lets frames waiting on the paused clock run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun tap(view: View, bounds: Rect) {
        // Down and up share one down time; the up follows 10 ms later. The looper's clock is not
        // moved by this.
        val time = SystemClock.uptimeMillis()
        val (x, y) = bounds.center.let { it.x to it.y }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(time, time + 10, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
    }
}
