package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity

/**
 * Turns a bid into a fullscreen ad ready to show: its VAST parsed into scenes and their files
 * fetched.
 */
internal interface FullscreenAdLoader {
    /**
     * LoadFullscreenAdUseCase wraps this call in the fullscreen_ad_load diagnostic event.
     */
    suspend fun load(bidResponse: BidResponse): Result<FullscreenAdEntity>
}
