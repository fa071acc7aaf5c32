package io.adn.sdk.internal.domain.repository

/**
 * Sends a native ad's tracking pings; each call returns at once and the pings go out in the
 * background.
 */
internal interface NativeAdTracker {
    /**
     * Returning at once, it cannot tell the caller whether a ping failed.
     */
    fun trackImpression(impressionTrackers: List<String>)

    fun trackClick(clickTrackers: List<String>)
}
