package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Start and the quartile events fire once each, as progress passes them; [ASSETURI] in a tracker
 * URL becomes the video URL.
 */
internal class AdVideoTrackerImpl(
    private val url: String,
    private val tracking: AdVideoTracking,
    private val remoteDataRepository: RemoteDataRepository,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : AdVideoTracker {

    /**
     * Events already sent. add() returns false for a repeat, so each progress event fires at most
     * once per tracker instance.
     */
    private val firedProgressEvents = HashSet<String>()
    /**
     * Null until the first call, so the first mute report always fires, whatever its value.
     */
    private var isMuted: Boolean? = null
    /**
     * Null until the first call, so the first playback report always fires, whatever its value.
     */
    private var isPlaying: Boolean? = null

    override fun trackProgress(progress: PlaybackProgress) {
        // An unknown duration (C.TIME_UNSET) gives no fraction, so nothing fires for it.
        if (progress.totalDuration <= 0L) return
        // Position 7_500 of 10_000 gives 0.75, which fires start, firstQuartile, midpoint and
        // thirdQuartile if not yet sent; complete needs the position to reach the duration.
        val fraction = progress.currentPosition.toDouble() / progress.totalDuration
        PROGRESS_EVENTS.forEach { (event, threshold) ->
            if (fraction >= threshold && firedProgressEvents.add(event)) fire(event)
        }
    }

    /**
     * Both are user toggles; a call that repeats the current state fires nothing.
     */
    override fun trackMuteState(isMuted: Boolean) {
        if (this.isMuted == isMuted) return
        this.isMuted = isMuted
        fire(if (isMuted) "mute" else "unmute")
    }

    override fun trackPlaybackState(isPlaying: Boolean) {
        if (this.isPlaying == isPlaying) return
        this.isPlaying = isPlaying
        fire(if (isPlaying) "resume" else "pause")
    }

    private fun fire(event: String) {
        // Every [ASSETURI] in an event's URLs is replaced by the URL-encoded video url.
        val urls = tracking.events[event].orEmpty().map { it.replaceMacros(mapOf("[ASSETURI]" to url)) }
        // An event with no trackers in the ad sends nothing.
        if (urls.isEmpty()) return
        scope.launch { remoteDataRepository.sendTrackers(urls) }
    }

    private companion object {
        val PROGRESS_EVENTS = listOf(
            "start" to 0.0,
            "firstQuartile" to 0.25,
            "midpoint" to 0.5,
            "thirdQuartile" to 0.75,
            "complete" to 1.0,
        )
    }
}
