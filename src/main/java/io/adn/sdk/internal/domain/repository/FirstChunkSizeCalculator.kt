package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.VideoMetadata

/**
 * Works out how many bytes of a streamed video to cache before playback.
 */
internal interface FirstChunkSizeCalculator {
    /**
     * @return the size in bytes, or null when the metadata does not allow an estimate
     */
    fun calculate(videoMetadata: VideoMetadata): Long?
}
