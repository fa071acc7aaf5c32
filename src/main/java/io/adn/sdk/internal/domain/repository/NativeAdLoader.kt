package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity

/**
 * Loads a native ad in two steps: its metadata from the bid (markup, and the VAST of a video
 * media), then the files its assets need.
 */
internal interface NativeAdLoader {
    suspend fun loadMetadata(bidResponse: BidResponse): Result<NativeAdEntity>

    /**
     * Takes the entity from loadMetadata and returns it with its asset files ready.
     */
    suspend fun loadAssets(ad: NativeAdEntity): Result<NativeAdEntity>
}
