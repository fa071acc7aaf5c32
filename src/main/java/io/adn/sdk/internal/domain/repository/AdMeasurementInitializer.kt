package io.adn.sdk.internal.domain.repository

/**
 * Starts the ad measurement SDK; throws when it cannot be started.
 */
internal interface AdMeasurementInitializer {
    /**
     * Failure comes only as a throw, so callers must catch it.
     */
    fun initialize()
}
