/*
 * Passes the first native load step to the loader without diagnostics of its own; the entity it
 * returns is what the assets step takes next.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.repository.NativeAdLoader

internal class LoadNativeAdMetadataUseCase(
    private val adLoader: NativeAdLoader,
) {
    suspend operator fun invoke(bidResponse: BidResponse): Result<NativeAdEntity> =
        adLoader.loadMetadata(bidResponse)
}
