/*
 * Turns a parsed VAST ad and its bid response into a FullscreenAdEntity whose scenes follow the
 * order of the VAST creatives. mapToFullscreenAd reads the placement, promoted app and ad config
 * once, and pulls tracker lists from named VAST extensions. It then maps each creative: linear
 * creatives become video scenes, and companion creatives become image or HTML scenes depending on
 * the resource chosen. Each scene's config comes from the per-index creative config. A last-scene
 * flag is threaded through every mapper so that the final scene's close button never leads to the
 * store.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdConfig
import io.adn.sdk.internal.domain.model.ad.AdCreativeConfig
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.DisplayMode
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.FullscreenAdSceneConfig
import io.adn.sdk.internal.domain.model.ad.HtmlContent
import io.adn.sdk.internal.domain.model.ad.IFrameDelivery
import io.adn.sdk.internal.domain.model.ad.VastAdEntity
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.domain.model.ad.VastExtension
import io.adn.sdk.internal.domain.model.ad.VastResource
import io.adn.sdk.internal.domain.model.ad.getCreativeConfigOrDefault
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * A scene's index is its creative's position in vast.creatives. That same index is used to look up
 * the creative config for the scene. An empty creative list produces an entity with no scenes.
 */
internal fun mapToFullscreenAd(
    vast: VastAdEntity,
    bidResponse: BidResponse
): FullscreenAdEntity {

    val adConfig = bidResponse.adConfig

    val adPromotedApp = bidResponse.promotedApp

    val placement = bidResponse.placement

    // Computed once and shared by every scene's click link, whether it is a video, image or HTML
    // scene.
    val redirectionTracking = getRedirectionTracking(vast.extensions)

    val sceneCloseTrackers = getSceneCloseTrackers(vast.extensions)

    // With three creatives only index 2 counts as last. For an empty list lastIndex is -1, so no
    // index ever matches.
    val lastCreativeIndex = vast.creatives.lastIndex

    // Iterate over creatives and map them using indexed version
    val scenes =
        vast.creatives.mapIndexed { index, creative ->
            val isLast = index == lastCreativeIndex
            // This when is the lambda's result and has no else branch, so it must cover every
            // VastCreative subtype. Adding a subtype stops compilation here until it is mapped.
            when (creative) {
                is VastCreative.Linear -> {
                    creative.mapLinearCreative(
                        sceneNumber = index,
                        redirectionTracking = redirectionTracking,
                        placement = placement,
                        promotedApp = adPromotedApp,
                        adConfig = adConfig,
                        isLast = isLast
                    )
                }

                is VastCreative.Companion -> {
                    creative.mapCompanionCreative(
                        sceneNumber = index,
                        redirectionTracking = redirectionTracking,
                        placement = placement,
                        promotedApp = adPromotedApp,
                        adConfig = adConfig,
                        isLast = isLast
                    )
                }
            }

        }

    // Impression trackers are taken straight from the VAST. Scene-close trackers are attached once
    // to the entity rather than to each scene.
    return FullscreenAdEntity(
        placement = placement,
        scenes = scenes,
        impressionTrackers = vast.impressionTracking,
        sceneCloseTrackers = sceneCloseTrackers,
        extra = bidResponse.bidExtra,
        orientation = bidResponse.orientation
    )
}

/**
 * Maps a VAST Linear creative to a FullscreenAdScene.Video.
 */
private fun VastCreative.Linear.mapLinearCreative(
    sceneNumber: Int,
    redirectionTracking: List<String>,
    placement: AdnAdPlacement,
    promotedApp: AdPromotedApp?,
    adConfig: AdConfig,
    isLast: Boolean,
): FullscreenAdScene.Video {
    // The preload strategy is derived from the creative's deliveryMode. The scene config comes
    // from the creative config for this index and always uses Push display mode. The CTA delay is
    // fixed to non-dynamic for every video scene.
    return FullscreenAdScene.Video(
        index = sceneNumber,
        id = id,
        url = mediaFileUrl,
        preloadStrategy = VideoPreloadStrategy.from(deliveryMode),
        link =
            AdLink.Fullscreen(
                url = clickThroughUrl,
                trackings = clickTracking,
                redirectionTrackers = redirectionTracking
            ),
        promotedApp = promotedApp,
        config =
            adConfig.getCreativeConfigOrDefault(
                placement = placement,
                index = sceneNumber,
            ).run {
                mapAdVideoConfig(
                    isLast = isLast
                )
            },
        tracking = tracking.mapToAdVideoTracking(),
        metadata = videoMetadata,
        isLastScene = isLast,
        dynamicPlayCtaDelay = false
    )
}

/**
 * Maps a VAST Companion creative to a FullscreenAdScene (Image or Html).
 */
private fun VastCreative.Companion.mapCompanionCreative(
    sceneNumber: Int,
    redirectionTracking: List<String>,
    placement: AdnAdPlacement,
    promotedApp: AdPromotedApp?,
    adConfig: AdConfig,
    isLast: Boolean
): FullscreenAdScene {

    // A companion with no resources throws AdException(NoCompanionCreativesError), which aborts
    // mapping of the whole ad. On equal priorities minByOrNull keeps the first in list order. For
    // example, priorities 2, 1, 1 select the second resource.
    val selectedResource: VastResource = selectHighestPriorityResource(resources)

    val creativeConfig = adConfig.getCreativeConfigOrDefault(
        placement = placement,
        index = sceneNumber
    )

    // The comparison is exact and case-sensitive, so only the type "end-card" counts as an end
    // card.
    val isEndCard = type == "end-card"

    // Only end cards take the ad config's end-card display mode, and every other companion uses
    // Push. The chosen mode reaches HTML and iframe scenes only, because image configs always fix
    // Push.
    val displayMode = if (isEndCard) {
        adConfig.endCardDisplayMode
    } else {
        DisplayMode.Push
    }

    // The when covers three resource kinds. Image becomes an image scene, while Html and IFrame
    // both become HTML scenes and differ only in how their content is supplied.
    return when (selectedResource) {
        is VastResource.Image -> {
            FullscreenAdScene.Image(
                index = sceneNumber,
                id = id,
                url = selectedResource.url,
                isLastScene = isLast,
                link = AdLink.Fullscreen(
                    url = clickThroughUrl,
                    trackings = clickTracking,
                    redirectionTrackers = redirectionTracking,
                ),
                promotedApp = promotedApp,
                config = creativeConfig.mapImageConfig(
                    isLast = isLast
                ),
            )
        }

        is VastResource.Html -> {
            FullscreenAdScene.Html(
                index = sceneNumber,
                id = id,
                content = HtmlContent.Embedded(selectedResource.content),
                isEndCard = isEndCard,
                link = AdLink.Fullscreen(
                    url = clickThroughUrl,
                    trackings = clickTracking,
                    redirectionTrackers = redirectionTracking,
                ),
                isLastScene = isLast,
                promotedApp = promotedApp,
                config = creativeConfig.mapAdHtmlConfig(
                    displayMode = displayMode,
                    isLast = isLast
                )
            )
        }

        is VastResource.IFrame -> {
            FullscreenAdScene.Html(
                index = sceneNumber,
                id = id,
                content = if (selectedResource.delivery == IFrameDelivery.DOWNLOAD) {
                    HtmlContent.Downloadable(selectedResource.url)
                } else {
                    HtmlContent.NonDownloadable(
                        url = selectedResource.url,
                        hasWebViewPool = true
                    )
                },
                isEndCard = isEndCard,
                link = AdLink.Fullscreen(
                    url = clickThroughUrl,
                    trackings = clickTracking,
                    redirectionTrackers = redirectionTracking,
                ),
                isLastScene = isLast,
                promotedApp = promotedApp,
                config = creativeConfig.mapAdHtmlConfig(
                    displayMode = displayMode,
                    isLast = isLast
                )
            )
        }
    }
}

/**
 * Maps an AdCreativeConfig to a FullscreenAdSceneConfig.Video.
 */
private fun AdCreativeConfig.mapAdVideoConfig(
    isLast: Boolean
): FullscreenAdSceneConfig.Video {

    // Apart from the close-button check, the creative config's settings are passed through as they
    // are, with the display mode fixed to Push.
    return FullscreenAdSceneConfig.Video(
        closeConfig = closeConfig.validateCloseConfig(isLast),
        privacyConfig = privacyConfig,
        storeConfig = storeConfig,
        displayMode = DisplayMode.Push,
        progressConfig = progressConfig,
        muteConfig = muteConfig,
        ctaConfig = ctaConfig,
        autoCloseEnabled = autoCloseEnabled,
        redirectionStrategy = redirectionStrategy,
    )
}

/**
 * Maps an AdCreativeConfig to a FullscreenAdSceneConfig.Image.
 */
private fun AdCreativeConfig.mapImageConfig(
    isLast: Boolean
): FullscreenAdSceneConfig.Image {
    // Image scenes get no progress, mute, auto-close or loading settings, only close, privacy,
    // store, CTA and redirection.
    return FullscreenAdSceneConfig.Image(
        closeConfig = closeConfig.validateCloseConfig(isLast),
        privacyConfig = privacyConfig,
        storeConfig = storeConfig,
        displayMode = DisplayMode.Push,
        ctaConfig = ctaConfig,
        redirectionStrategy = redirectionStrategy
    )
}

/**
 * Maps an AdCreativeConfig to a FullscreenAdSceneConfig.Html.
 */
private fun AdCreativeConfig.mapAdHtmlConfig(
    displayMode: DisplayMode,
    isLast: Boolean
): FullscreenAdSceneConfig.Html {

    // Unlike the video and image configs, this one takes the display mode from the caller and
    // carries the loading strategy and loading-card flag.
    return FullscreenAdSceneConfig.Html(
        closeConfig = closeConfig.validateCloseConfig(isLast),
        privacyConfig = privacyConfig,
        storeConfig = storeConfig,
        redirectionStrategy = redirectionStrategy,
        displayMode = displayMode,
        loadingStrategy = loadingStrategy,
        loadingCardEnabled = loadingCardEnabled,
        ctaConfig = ctaConfig
    )
}

/**
 * Selects the best resource based on priority (lower value = higher priority).
 */
private fun selectHighestPriorityResource(resources: List<VastResource>): VastResource {
    // Find the resource with the lowest priority value
    return resources.minByOrNull { it.priority }
        ?: throw AdException(AdError.NoCompanionCreativesError)
}

/**
 * Extracts redirection tracking URLs from extensions.
 */
private fun getRedirectionTracking(extensions: List<VastExtension>): List<String> {
    // Only the first extension named exactly "redirection" is used, and later ones with the same
    // name are ignored. Without one, scenes get an empty redirection tracker list.
    return extensions.firstOrNull { it.name == "redirection" }?.customEvents ?: emptyList()
}

/**
 * Extracts scene close tracking URLs from extensions.
 */
private fun getSceneCloseTrackers(extensions: List<VastExtension>): List<String> {
    // Follows the same first-match rule for the "sceneClose" extension and falls back to an empty
    // list.
    return extensions.firstOrNull { it.name == "sceneClose" }?.customEvents ?: emptyList()
}

// The last scene cannot close to the store, so it falls back to a plain cross.
private fun AdCloseConfig.validateCloseConfig(isLast: Boolean): AdCloseConfig {
    // Only a GoToStore button on the last scene changes. copy keeps every other close setting. An
    // earlier scene keeps GoToStore, and a last scene with any other type is returned unchanged.
    return if (isLast && type == CloseButtonType.GoToStore) {
        this.copy(type = CloseButtonType.SimpleCross)
    } else {
        this
    }
}
