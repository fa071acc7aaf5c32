package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState

/**
 * Factory for creating streaming video player instances.
 */
internal interface StreamingVideoPlayerFactory {
    /**
     * Creates a new video player instance with the specified configuration.
     *
     * @param videoUrl The video URL
     * @param loopPlayback Enable playback looping
     * @param enableZoomMode Enable video zoom mode
     * @param onFirstFrameRendered Callback triggered when the first frame is rendered
     * @param onPlayerStateChanged Callback triggered when the player state changes
     * @param onBufferingUpdate Callback triggered when buffering percentage updates
     * @param onProgressChanged Callback triggered when playback progress updates
     * @param onError Callback triggered when player error occurs, providing the error message.
     */
    fun create(
        videoUrl: String,
        loopPlayback: Boolean,
        enableZoomMode: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onProgressChanged: ((PlaybackProgress) -> Unit)?,
        onError: (String) -> Unit
    ): StreamingVideoPlayer
}
