package io.adn.sdk.internal.thirdparty.omsdk

import com.iab.omid.library.adnsdk.adsession.AdSession
import com.iab.omid.library.adnsdk.adsession.media.InteractionType
import com.iab.omid.library.adnsdk.adsession.media.MediaEvents
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidVideoSessionProvider

/**
 * Measures a native video ad: besides load and impression, the start, quartiles and completion of
 * the first play-through, pauses and resumes, volume changes and clicks.
 */
internal class VideoAdMeasurementController(
    private val sessionProvider: OmidVideoSessionProvider,
    adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
    diagnosticReporter: DiagnosticReporter,
) : OmidAdMeasurementController(sessionProvider, adMeasurementVerificationResources, diagnosticReporter) {

    private var mediaEvents: MediaEvents? = null
    private var isMuted = false

    /** Quartiles reached so far: 0 before start, 1 after start, ... 5 after completion. */
    private var reachedStep = 0

    override fun onSessionCreated(session: AdSession) {
        // Runs before the base class stores the session, so media events exist before the session
        // can start.
        mediaEvents = MediaEvents.createMediaEvents(session)
    }

    /**
     * The video load event carries the skip settings and the standalone position.
     */
    override fun trackAdLoad() = measure { adEvents?.loaded(sessionProvider.vastProperties()) }

    fun trackAdClick() = measure { mediaEvents?.adUserInteraction(InteractionType.CLICK) }

    fun trackMute(isMuted: Boolean) = measure {
        this.isMuted = isMuted
        mediaEvents?.volumeChange(volume())
    }

    fun trackPlaybackStateChange(isPlaying: Boolean) = measure {
        if (isPlaying) mediaEvents?.resume() else mediaEvents?.pause()
    }

    /**
     * Each step is sent once, in order, so a looping video completes only once.
     */
    fun trackPlaybackProgress(progress: PlaybackProgress) = measure {
        val events = mediaEvents ?: return@measure
        // With a zero or negative duration nothing is sent and reachedStep stays where it was.
        if (progress.totalDuration <= 0) return@measure
        // At 0.3 the step is 1 + 1 = 2, so start and first quartile are sent. Anything from 0.99
        // counts as complete, even if the last sample falls short of 1.0.
        val step = when {
            progress.percentage >= 0.99f -> 5
            else -> 1 + (progress.percentage * 4).toInt()
        }
        // Skipped steps are sent in order. reachedStep never goes down, so seeking back or looping
        // repeats nothing.
        while (reachedStep < step) {
            reachedStep++
            when (reachedStep) {
                // The duration is in milliseconds and OMID takes seconds: 30000 becomes 30f.
                1 -> events.start(progress.totalDuration / 1000f, volume())
                2 -> events.firstQuartile()
                3 -> events.midpoint()
                4 -> events.thirdQuartile()
                5 -> events.complete()
            }
        }
    }

    /**
     * Only full volume or silence is reported.
     */
    private fun volume() = if (isMuted) 0f else 1f
}
