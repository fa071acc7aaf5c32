/*
 * Passes the second native load step, fetching asset files for an ad whose metadata is loaded,
 * straight to the loader.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.repository.NativeAdLoader

internal class LoadNativeAdAssetsUseCase(
    private val adLoader: NativeAdLoader,
) {
    suspend operator fun invoke(ad: NativeAdEntity): Result<NativeAdEntity> =
        adLoader.loadAssets(ad)
}
