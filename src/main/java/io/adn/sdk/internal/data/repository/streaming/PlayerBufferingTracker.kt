package io.adn.sdk.internal.data.repository.streaming

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlin.math.round

/**
 * Checks buffering state and notifies when substantial buffering occurs.
 *
 * The [onBufferingUpdate] callback receives the video position (in seconds) where
 * the rebuffer event happened, rounded to 1 decimal place.
 *
 * @property onBufferingUpdate Callback invoked with buffering position in seconds
 */
internal class PlayerBufferingTracker(
    private val onBufferingUpdate: (Double) -> Unit,
) {
    /**
     * Cleared whenever the state leaves buffering, so each buffering episode reports at most once.
     */
    private var bufferingReported = false

    /**
     * Check current player state and report buffering if detected.
     *
     * @param player Current ExoPlayer instance
     * @param currentState Current playback state
     */
    fun refreshBuffering(
        player: ExoPlayer,
        currentState: Int,
        previousState: Int? = null,
        isLoading: Boolean? = null,
    ) {
        // Any exception from the player or the callback is swallowed here and never reaches the
        // caller.
        runCatching {
            if (currentState != Player.STATE_BUFFERING) {
                bufferingReported = false
                return@runCatching
            }

            if (bufferingReported) return@runCatching

            // Both positions are in milliseconds, so bufferedDuration is the milliseconds of media
            // loaded ahead of the playhead.
            val bufferingStartTime = player.currentPosition
            val bufferedDuration = player.bufferedPosition - bufferingStartTime

            // Only report if playback wanted, this isn't just init/seek, and buffer is actually low
            val shouldPlay = player.playWhenReady
            val hasLowBuffer = bufferedDuration < MIN_BUFFERED_DURATION_MS
            val fromRenderedContent = bufferingStartTime > 0L
            // A buffering state at position 0 with no prior READY is the initial load, which is
            // not treated as a rebuffer.
            val hasCompletedInitialStart = fromRenderedContent || previousState == Player.STATE_READY
            // With previousState null this is true, so callers that omit it do not block
            // reporting.
            val startedFromStalledLoading = isLoading == true || previousState != Player.STATE_BUFFERING
            val shouldReportBuffering =
                shouldPlay && hasLowBuffer && startedFromStalledLoading && hasCompletedInitialStart

            if (!shouldReportBuffering) return@runCatching

            // Convert to seconds and round to 1 decimal place (0.1s precision)
            val positionSeconds = (bufferingStartTime / 1000.0).let { round(it * 10.0) / 10.0 }
            // Set before the callback runs, so a callback that throws still suppresses repeats for
            // this episode.
            bufferingReported = true
            onBufferingUpdate(positionSeconds)
        }
    }
}

/**
 * Minimum acceptable buffered duration (milliseconds).
 * If buffer falls below this while trying to play, it indicates substantial buffering.
 */
private const val MIN_BUFFERED_DURATION_MS = 1000L
