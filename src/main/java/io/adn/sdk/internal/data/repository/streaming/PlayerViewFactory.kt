package io.adn.sdk.internal.data.repository.streaming

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * Factory for creating StyledPlayerView instances.
 *
 * Wraps StyledPlayerView creation with consistent configuration:
 * - Disables default controller
 * - Configures zoom mode based on [enableZoomMode] parameter
 * - Binds to provided ExoPlayer
 *
 * @property context Context for view creation
 */
internal class PlayerViewFactory(private val context: Context) {
    /**
     * Create a StyledPlayerView bound to [player].
     *
     * @param player ExoPlayer instance to bind
     * @param enableZoomMode Whether to use the zoom resize mode
     * @return Configured StyledPlayerView instance
     */
    fun create(player: ExoPlayer?, enableZoomMode: Boolean): StyledPlayerView {
        // Every call builds a new view, and a null player leaves the view empty.
        return StyledPlayerView(context).apply {
            // Without the controller, the view shows no playback controls of its own.
            useController = false // Disable default controller
            // ZOOM fills the view and crops the video; FIT letterboxes it to keep the whole frame
            // visible.
            resizeMode = if (enableZoomMode) {
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            } else {
                AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            this.player = player
        }
    }
}
