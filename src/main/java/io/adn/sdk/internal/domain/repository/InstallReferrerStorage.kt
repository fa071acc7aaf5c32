package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.AttributionSource

/**
 * Keeps the first attribution result of this install and whether it has been reported.
 */
internal interface InstallReferrerStorage {
    fun getAttributionSource(): AttributionSource?

    fun saveAttributionSource(source: AttributionSource)

    /**
     * Once true, TrackAttributionUseCase sends no further attribution reports.
     */
    fun isReported(): Boolean

    fun markReported()
}
