package io.adn.sdk.internal.domain.model.ui

/**
 * Playback state reported by a video player; Paused keeps the position (ms) playback stopped at.
 */
internal sealed class VideoState {
    object Playing : VideoState()

    object Finished : VideoState()

    /**
     * lastPosition in milliseconds, e.g. 1500 for one and a half seconds.
     */
    data class Paused(val lastPosition: Long) : VideoState()
}
