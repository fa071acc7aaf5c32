package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Asks the bid server for an ad for a placement.
 */
internal interface BidFetcherRepository {
    /**
     * A failed fetch comes back as a failed Result, which callers report.
     */
    suspend fun fetchBid(placement: AdnAdPlacement): Result<BidResponse>
}
