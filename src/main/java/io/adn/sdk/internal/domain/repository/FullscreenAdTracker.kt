package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.ClickData

/**
 * Sends the tracking pings of a fullscreen ad.
 */
internal interface FullscreenAdTracker {
    /**
     * Fires the impression trackers the first time only; returns true when this call fired them.
     */
    fun trackImpression(adImpressionTrackers: List<String>): Boolean

    /**
     * Takes the fullscreen kind of link only; the click details come in clickData.
     */
    fun trackClick(link: AdLink.Fullscreen, clickData: ClickData)

    /**
     * Each macro key found in a tracker URL is replaced by its URL-encoded value.
     */
    fun trackSceneClose(trackers: List<String>, macros: Map<String, String>)
}
