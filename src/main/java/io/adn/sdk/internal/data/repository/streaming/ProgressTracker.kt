package io.adn.sdk.internal.data.repository.streaming

import com.google.android.exoplayer2.ExoPlayer
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Periodically emits playback progress updates to a callback.
 *
 * Manages a background coroutine that:
 * - Samples current playback position and duration every 500ms
 * - Emits updates to the provided callback
 * - Can be stopped on demand
 *
 * @property onProgressChanged Callback receiving playback progress updates
 * @property scope CoroutineScope for tracking job (defaults to Main dispatcher)
 */
internal class ProgressTracker(
    private val onProgressChanged: ((PlaybackProgress) -> Unit)?,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) {
    /**
     * Only one job runs at a time; startTracking cancels the old one before launching another.
     */
    private var progressJob: Job? = null

    /**
     * Start tracking playback progress.
     *
     * Cancels any existing tracking and starts fresh.
     * Updates are emitted every 500ms until [stopTracking] is called or the scope is cancelled.
     *
     * @param player ExoPlayer instance to monitor
     */
    fun startTracking(player: ExoPlayer) {
        stopTracking()
        // With no callback, no job is started, and the earlier one has already been stopped.
        if (onProgressChanged == null) return

        progressJob = scope.launch {
            // The loop ends only on cancellation, which is checked at each delay.
            while (true) {
                // The delay comes first, so the first sample is taken 500 ms after starting.
                delay(PLAYER_PROGRESS_INTERVAL)

                // The player is read on the scope's dispatcher, Main by default, which fits
                // ExoPlayer's access on its application thread.
                val progress = PlaybackProgress(
                    player.currentPosition,
                    player.duration,
                )

                onProgressChanged(progress)
            }
        }
    }

    /**
     * Stop tracking playback progress.
     *
     * Safe to call multiple times. Cancels the background job.
     */
    fun stopTracking() {
        // Cancelling does not cancel the scope, so startTracking can be called again later.
        progressJob?.cancel()
        progressJob = null
    }

    /**
     * Track video reaching the end of playback.
     *
     * Emits a final progress callback with the position equal to the duration.
     *
     * @param player ExoPlayer instance in ENDED state
     */
    fun trackFinish(player: ExoPlayer) {
        // The duration can be C.TIME_UNSET when it is unknown, and that value is passed on as is.
        val totalDuration = player.duration
        onProgressChanged?.invoke(PlaybackProgress(totalDuration, totalDuration))
    }
}

/**
 * Interval between progress updates (milliseconds).
 */
private const val PLAYER_PROGRESS_INTERVAL = 500L
