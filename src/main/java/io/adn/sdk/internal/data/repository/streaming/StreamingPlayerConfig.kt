package io.adn.sdk.internal.data.repository.streaming

import io.adn.sdk.internal.domain.model.ui.VideoState

/**
 * Player configuration with callbacks.
 *
 * Encapsulates all configuration needed to create and initialize a player,
 * including video metadata and lifecycle event callbacks.
 *
 * @property videoUrl HTTP(S) URL of the video stream
 * @property loopPlayback Auto-repeat setting
 * @property enableZoomMode Zoom resize mode enablement
 * @property onFirstFrameRendered Callback invoked when first video frame is displayed
 * @property onPlayerStateChanged Callback for all player state changes
 * @property onError Callback invoked when playback error occurs
 */
internal data class StreamingPlayerConfig(
    val videoUrl: String,
    val loopPlayback: Boolean,
    val enableZoomMode: Boolean,
    val onFirstFrameRendered: () -> Unit,
    val onPlayerStateChanged: (VideoState) -> Unit,
    val onError: (String) -> Unit,
)
