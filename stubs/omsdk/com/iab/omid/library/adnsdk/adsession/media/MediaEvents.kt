// Stand-in for the IAB Open Measurement SDK for Android (see Omid.kt): video playback events,
// created before the session starts and sent only while it runs.
package com.iab.omid.library.adnsdk.adsession.media

import com.iab.omid.library.adnsdk.adsession.AdSession
import com.iab.omid.library.adnsdk.adsession.Owner

/**
 * Event calls check their arguments and require a started session; the factory runs once per
 * native session, before that session starts.
 */
enum class Position { STANDALONE }

enum class InteractionType { CLICK }

class VastProperties private constructor(
    val isSkippable: Boolean,
    val skipOffset: Float?,
    val isAutoPlay: Boolean,
    val position: Position,
) {
    companion object {
        @JvmStatic
        fun createVastPropertiesForSkippableMedia(skipOffset: Float, isAutoPlay: Boolean, position: Position) =
            VastProperties(true, skipOffset, isAutoPlay, position)

        @JvmStatic
        fun createVastPropertiesForNonSkippableMedia(isAutoPlay: Boolean, position: Position) =
            VastProperties(false, null, isAutoPlay, position)
    }
}

class MediaEvents private constructor(private val adSession: AdSession) {
    fun start(duration: Float, mediaPlayerVolume: Float) {
        require(duration > 0) { "Invalid Media duration" }
        checkVolume(mediaPlayerVolume)
        send()
    }

    fun firstQuartile() = send()
    fun midpoint() = send()
    fun thirdQuartile() = send()
    fun complete() = send()
    fun pause() = send()
    fun resume() = send()

    fun volumeChange(mediaPlayerVolume: Float) {
        checkVolume(mediaPlayerVolume)
        send()
    }

    fun adUserInteraction(interactionType: InteractionType) {
        send()
    }

    private fun checkVolume(mediaPlayerVolume: Float) {
        require(mediaPlayerVolume in 0f..1f) { "Invalid Media volume" }
    }

    /**
     * Only checks that the session has started; the real SDK also publishes the event to the
     * measurement script.
     */
    private fun send() = adSession.checkStarted()

    companion object {
        @JvmStatic
        fun createMediaEvents(adSession: AdSession): MediaEvents {
            check(adSession.configuration.mediaEventsOwner == Owner.NATIVE) { "Cannot create MediaEvents for JavaScript AdSession" }
            check(!adSession.isStarted) { "AdSession is started" }
            check(!adSession.hasMediaEvents) { "MediaEvents already exists for AdSession" }
            check(!adSession.isFinished) { "AdSession is finished" }
            adSession.hasMediaEvents = true
            return MediaEvents(adSession)
        }
    }
}
