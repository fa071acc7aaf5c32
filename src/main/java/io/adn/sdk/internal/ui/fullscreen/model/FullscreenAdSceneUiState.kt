/*
 * Models the screen state of a fullscreen ad scene as four variants: image, video, promoted app
 * card and HTML. Each variant carries the same identity, promoted app and close fields, so shared
 * UI code can read them without knowing the variant. Each variant also adds its own media fields
 * and its matching FullscreenAdSceneConfig subtype. Being sealed, a when over it is exhaustive.
 */
package io.adn.sdk.internal.ui.fullscreen.model

import androidx.compose.ui.graphics.Color
import io.adn.sdk.R
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdSceneConfig
import io.adn.sdk.internal.ui.common.mraid.MraidController

internal sealed interface FullscreenAdSceneUiState {

    val uuid: String

    /**
     * Nullable here; only PromotedAppCard narrows it to non-null, so code holding that variant
     * needs no null check.
     */
    val promotedAppUiState: PromotedAppUiState?

    val effectiveCloseConfig: AdCloseConfig

    /**
     * Holds a drawable resource id; PromotedAppCard defaults it to R.drawable.adn_ic_close.
     */
    val effectiveCloseIcon: Int

    val closeButtonText: String

    data class Image(

        override val uuid: String,

        override val promotedAppUiState: PromotedAppUiState?,

        override val effectiveCloseConfig: AdCloseConfig,

        override val effectiveCloseIcon: Int,

        override val closeButtonText: String,

        val isRedirectionEnabled: Boolean,

        val filePath: String? = null,

        val config: FullscreenAdSceneConfig.Image,

    ) : FullscreenAdSceneUiState

    /**
     * filePath and videoUrl both default to null, so a Video state may be built with either, both
     * or neither set.
     */
    data class Video(

        override val uuid: String,

        override val promotedAppUiState: PromotedAppUiState?,

        override val effectiveCloseConfig: AdCloseConfig,

        override val effectiveCloseIcon: Int,

        override val closeButtonText: String,

        val isRedirectionEnabled: Boolean,

        val filePath: String? = null,

        val videoUrl: String? = null,

        val isMute: Boolean,

        val config: FullscreenAdSceneConfig.Video,

    ) : FullscreenAdSceneUiState

    data class PromotedAppCard(

        override val uuid: String,

        override val promotedAppUiState: PromotedAppUiState,

        override val effectiveCloseConfig: AdCloseConfig,

        override val effectiveCloseIcon: Int = R.drawable.adn_ic_close,

        override val closeButtonText: String,

        val backgroundColor: Color,

        val isRedirectionEnabled: Boolean,

        val config: FullscreenAdSceneConfig.PromotedAppCard,

    ) : FullscreenAdSceneUiState

    /**
     * controller defaults to null, so an Html state can be built without an MraidController.
     */
    data class Html(

        override val uuid: String,

        override val promotedAppUiState: PromotedAppUiState?,

        override val effectiveCloseConfig: AdCloseConfig,

        override val effectiveCloseIcon: Int,

        override val closeButtonText: String,

        val controller: MraidController? = null,

        val showLoadingCard: Boolean,

        val config: FullscreenAdSceneConfig.Html,

    ) : FullscreenAdSceneUiState
}
