package io.adn.sdk.internal.domain.model.ad

/**
 * Playback position and total duration in milliseconds.
 */
internal data class PlaybackProgress(
    val currentPosition: Long,
    val totalDuration: Long,
) {
    /**
     * Played share from 0 to 1; 0 while the duration is unknown.
     */
    val percentage: Float
        get() = if (totalDuration > 0) (currentPosition.toFloat() / totalDuration).coerceIn(0f, 1f) else 0f
}
