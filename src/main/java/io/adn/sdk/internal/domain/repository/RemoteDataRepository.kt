package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.AttributionSource

/**
 * Fire-and-forget calls to remote endpoints: tracking pings and the install attribution report.
 */
internal interface RemoteDataRepository {
    /**
     * Fires each URL; a failing one is logged and does not stop the others.
     */
    suspend fun sendTrackers(urls: List<String>)

    /**
     * On success TrackAttributionUseCase marks the report done; a failure leaves it to be sent
     * again.
     */
    suspend fun reportAttribution(source: AttributionSource): Result<Unit>
}
