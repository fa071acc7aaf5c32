package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.mapper.mapToFullscreenAd
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.VastLoader
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Fetches every scene's files at once. The first scene's files must arrive for the load to
 * succeed; a later scene that fails is fetched again when the ad is shown, and skipped if it still
 * fails. The promoted app icon is fetched alongside, and its failure is ignored.
 */
internal class FullscreenAdLoaderImpl(
    private val vastAdLoader: VastLoader,
    private val fullscreenSceneLoader: FullscreenAdSceneLoader,
) : FullscreenAdLoader {

    override suspend fun load(bidResponse: BidResponse): Result<FullscreenAdEntity> = runCatching {
        val vast = vastAdLoader.load(bidResponse.adm).getOrThrow()
        val ad = mapToFullscreenAd(vast, bidResponse)
        // Without this, first() below would throw on an empty list; failing here reports a
        // VastParsingError with a reason.
        if (ad.scenes.isEmpty()) throw AdException(AdError.VastParsingError, "No creatives")
        coroutineScope {
            // Its Deferred is never read, yet coroutineScope still waits for it before returning.
            bidResponse.promotedApp?.iconUrl?.let { iconUrl ->
                async { fullscreenSceneLoader.loadFile(iconUrl, FileContentType.Image) }
            }
            // All scenes load in parallel, but only the first scene's Result is unwrapped, so a
            // later scene's failure never fails the load.
            ad.scenes.map { scene -> async { fullscreenSceneLoader.loadSceneResource(scene) } }
                .awaitAll()
                .first()
                .getOrThrow()
        }
        ad
    }.recoverCatching { throw it.toAdException() }
}
