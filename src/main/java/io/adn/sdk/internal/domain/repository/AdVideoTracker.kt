package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress

/**
 * Sends the VAST tracking events of one video: start and quartiles from the progress, mute and
 * unmute, pause and resume.
 */
internal interface AdVideoTracker {
    fun trackProgress(progress: PlaybackProgress)

    fun trackMuteState(isMuted: Boolean)

    /**
     * true on resume, false on pause; muting is reported separately.
     */
    fun trackPlaybackState(isPlaying: Boolean)
}
