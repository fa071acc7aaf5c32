/*
 * Turns domain fullscreen scenes (html, image and video) into the UI state used to draw them. All
 * three scene mappers use the same steps: they map the optional promoted app, choose the close
 * icon from whether the scene is the last one, and derive the close button text from the close
 * config. The image and video mappers also set a redirection flag, and the video mapper carries
 * the mute state. Separate helpers turn an ad orientation into an Activity orientation constant
 * and assemble click data, including the time elapsed since the ad was shown.
 */
package io.adn.sdk.internal.ui.fullscreen.mapper

import android.app.Activity
import android.content.pm.ActivityInfo
import io.adn.sdk.R
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdOrientation
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.ClickCoordinates
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.publisher.AdnClickElement

/**
 * Html scenes start with the loading card hidden; no redirection flag is derived here, unlike the image and
 * video mappers.
 */
internal fun mapToFullscreenHtmlSceneUiState(scene: FullscreenAdScene.Html): FullscreenAdSceneUiState.Html {
    val promotedAppUiState = scene.promotedApp?.let { mapToPromotedAppUiState(it) }
    val closeButtonIcon = mapCloseIcon(scene.isLastScene)
    val closeButtonText = mapCloseButtonText(promotedAppUiState?.closeButtonText, scene.config.closeConfig)

    return FullscreenAdSceneUiState.Html(
        uuid = scene.uuid,
        promotedAppUiState = promotedAppUiState,
        effectiveCloseConfig = scene.config.closeConfig,
        effectiveCloseIcon = closeButtonIcon,
        closeButtonText = closeButtonText,
        showLoadingCard = false,
        config = scene.config,
    )
}

internal fun mapToFullscreenImageSceneUiState(scene: FullscreenAdScene.Image): FullscreenAdSceneUiState.Image {
    val promotedAppUiState = scene.promotedApp?.let { mapToPromotedAppUiState(it) }
    // Redirection is on for every strategy except DisableAll.
    val redirectionEnabled = mapRedirectionStrategy(scene.config.redirectionStrategy)
    val closeButtonIcon = mapCloseIcon(scene.isLastScene)
    val closeButtonText = mapCloseButtonText(promotedAppUiState?.closeButtonText, scene.config.closeConfig)

    return FullscreenAdSceneUiState.Image(
        uuid = scene.uuid,
        promotedAppUiState = promotedAppUiState,
        effectiveCloseConfig = scene.config.closeConfig,
        effectiveCloseIcon = closeButtonIcon,
        closeButtonText = closeButtonText,
        isRedirectionEnabled = redirectionEnabled,
        config = scene.config,
    )
}

internal fun mapToFullscreenVideoSceneUiState(scene: FullscreenAdScene.Video): FullscreenAdSceneUiState.Video {
    val promotedAppUiState = scene.promotedApp?.let { mapToPromotedAppUiState(it) }
    val redirectionEnabled = mapRedirectionStrategy(scene.config.redirectionStrategy)
    val closeButtonIcon = mapCloseIcon(scene.isLastScene)
    val closeButtonText = mapCloseButtonText(promotedAppUiState?.closeButtonText, scene.config.closeConfig)

    return FullscreenAdSceneUiState.Video(
        uuid = scene.uuid,
        promotedAppUiState = promotedAppUiState,
        effectiveCloseConfig = scene.config.closeConfig,
        effectiveCloseIcon = closeButtonIcon,
        closeButtonText = closeButtonText,
        isRedirectionEnabled = redirectionEnabled,
        isMute = scene.isMute,
        config = scene.config,
    )
}

/**
 * A null orientation returns the activity's current requested orientation, so applying the result
 * keeps the existing setting.
 */
internal fun mapToActivityOrientation(activity: Activity, orientation: AdOrientation?): Int {
    return when (orientation) {
        AdOrientation.Landscape -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        AdOrientation.Portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        null -> activity.requestedOrientation
    }
}

private fun mapRedirectionStrategy(redirectionStrategy: RedirectionStrategy): Boolean {
    return redirectionStrategy != RedirectionStrategy.DisableAll
}

/**
 * Only the last scene gets the close icon; every earlier scene shows the skip icon, because
 * closing there moves on rather than ending the ad.
 */
private fun mapCloseIcon(isLastScene: Boolean): Int {
    return if (isLastScene) R.drawable.adn_ic_close else R.drawable.adn_ic_skip
}

/**
 * Text is shown only for the GoToStore close type: GoToStore with a promoted app text of "Install"
 * gives "Install", and with null text it gives "Go to store"; any other type gives an empty string
 * even when the promoted app has text.
 */
private fun mapCloseButtonText(closeButtonText: String?, closeConfig: AdCloseConfig): String {
    return if (closeConfig.type == CloseButtonType.GoToStore) {
        closeButtonText ?: "Go to store"
    } else {
        ""
    }
}

/**
 * filePath always starts null here, so icon() on a freshly mapped state returns iconUrl.
 */
internal fun mapToPromotedAppUiState(promotedApp: AdPromotedApp): PromotedAppUiState =
    PromotedAppUiState(
        filePath = null,
        iconUrl = promotedApp.iconUrl,
        name = promotedApp.name,
        description = promotedApp.description,
        closeButtonText = promotedApp.closeButtonText,
    )

/**
 * The defaults treat a click as manual and as redirecting outside the app; a null showTime leaves
 * the elapsed time null, and a showTime 1500 ms in the past gives 1500.
 */
internal fun mapToClickData(
    assetId: String?,
    assetType: String?,
    element: AdnClickElement,
    clickPosition: ClickPosition?,
    isAutomatic: Boolean = false,
    isExternalRedirection: Boolean = true,
    showTime: Long?,
): ClickData {
    // No click position means no coordinates are reported.
    val coordinates = clickPosition?.let { ClickCoordinates(it.x, it.y) }
    // Time elapsed since the ad was shown, if known
    val elapsedSinceShow = showTime?.let { System.currentTimeMillis() - it }
    // Arguments are positional, so they must follow ClickData's parameter order; swapping
    // isAutomatic and isExternalRedirection would still compile, because both are Boolean.
    return ClickData(
        assetId,
        assetType,
        isAutomatic,
        element,
        coordinates,
        isExternalRedirection,
        elapsedSinceShow,
    )
}
