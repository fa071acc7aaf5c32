package io.adn.sdk.internal.domain.constants

import io.adn.sdk.internal.domain.model.ad.DisplayMode
import io.adn.sdk.internal.domain.model.ad.LoadingStrategy
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.model.ui.LayoutPosition
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Layout values used when the bid response leaves a screen's setting out.
 */
internal object LayoutConfigDefaults {
    val REDIRECTION_STRATEGY = RedirectionStrategy.KeepAll
    val END_CARD_DISPLAY_MODE = DisplayMode.Overlay
    val CLOSE_TYPE = CloseButtonType.CountdownWithClose
    val CLOSE_POSITION = LayoutPosition.TopRight
    val MUTE_POSITION = LayoutPosition.TopLeft
    val PRIVACY_POSITION = LayoutPosition.BottomLeft
    val CTA_POSITION = LayoutPosition.BottomRight
    val PROGRESS_BAR_POSITION = LayoutPosition.BottomLeft

    /**
     * Close delay in seconds: the first screen of a rewarded ad waits for the reward (30 s), the
     * first screen of an interstitial 5 s, and every later screen 3 s.
     */
    fun closeDelay(placement: AdnAdPlacement, index: Int): Int = when {
        // The index is checked first, so every later screen gets 3 s whatever the placement. A
        // rewarded ad gives 30 at index 0 and 3 at index 1. Placements other than rewarded and
        // interstitial get 0 at index 0.
        index > 0 -> 3
        placement == AdnAdPlacement.REWARDED -> 30
        placement == AdnAdPlacement.INTERSTITIAL -> 5
        else -> 0
    }

    /**
     * Only the first screen is preloaded; later screens are downloaded only.
     */
    fun loadingStrategy(index: Int): LoadingStrategy =
        if (index == 0) LoadingStrategy.DownloadAndPreload else LoadingStrategy.DownloadOnly
}
