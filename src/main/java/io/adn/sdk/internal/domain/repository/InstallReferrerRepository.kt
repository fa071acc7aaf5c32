package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.AttributionSource

/**
 * TrackAttributionUseCase calls it only when storage holds no source yet.
 */
internal interface InstallReferrerRepository {
    /** Asks the Play install referrer service; [AttributionSource.Unknown] when it cannot answer. */
    suspend fun getAttributionSource(): AttributionSource
}
