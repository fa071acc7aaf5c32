package io.adn.sdk.internal.ui.common.design.compose

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * An empty view laid over the ad media, whose attach and detach tell when the media enters and
 * leaves a window; it takes no touches. A new trackingId makes a new view.
 */
@Composable
internal fun AdTrackingView(
    trackingId: String,
    modifier: Modifier = Modifier,
    onViewAttached: (View) -> Unit,
    onViewDetached: () -> Unit,
) {
    // A new trackingId throws away the old view, which reports a detach, and builds a new one,
    // which reports an attach.
    key(trackingId) {
        AndroidView(
            factory = { context ->
                View(context).apply {
                    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        // The callbacks are captured when the view is built. Newer lambdas for the
                        // same trackingId are not used.
                        override fun onViewAttachedToWindow(v: View) = onViewAttached(v)

                        override fun onViewDetachedFromWindow(v: View) = onViewDetached()
                    })
                }
            },
            modifier = modifier,
        )
    }
}
