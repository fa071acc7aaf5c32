package io.adn.sdk.internal.domain.repository

import android.view.View

/**
 * One measurement session for one ad media, driven by its view model in this order: create and
 * start the session, report the load, register the media view, then the impression, and stop.
 */
internal interface AdMeasurementController {
    /**
     * @param creativeType "image" or "video"
     */
    fun createAdSession(creativeType: String)

    /**
     * Follows createAdSession, with the same creative type, and comes before trackAdLoad.
     */
    fun startAdSession(creativeType: String)

    fun trackAdLoad()

    fun registerAdSessionView(view: View)

    fun trackImpression()

    /**
     * The last call of the session.
     */
    fun stopSession()
}
